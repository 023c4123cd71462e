package com.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GetDateFormate {

	/**
	 * get your desired date format
	 * 
	 * @param startDate
	 * @param currentFormate
	 * @param requesteFormate
	 * @return the date in the requested format, or null if startDate is missing or does not parse
	 */
	public String getFormatedDate(String startDate,
			String currentFormate, String requesteFormate) {
		// Both patterns use SimpleDateFormat syntax, for example "dd/MM/yyyy" in and "yyyy-MM-dd"
		// out.
		DateFormat sdf = new SimpleDateFormat(currentFormate);
		Date frmDate = null;
		try {
			frmDate = startDate == null ? null : sdf.parse(startDate);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		DateFormat sdff = new SimpleDateFormat(requesteFormate);
		// A missing or unparseable startDate gives null, as getTommorowsDate does.
		String frmDateStr = frmDate == null ? null : sdff.format(frmDate);

		return frmDateStr;
	}

	/**
	 * checks whether the first date is not after the second one
	 * 
	 * @param currentFormate
	 * @param comapredate1
	 * @param comapredate2
	 * @return true if comapredate1 is before or equal to comapredate2
	 */
	public boolean isvalidDate(String currentFormate, String comapredate1,
			String comapredate2) {
		// Stays false when either string fails to parse, so bad input counts as not valid.
		boolean isValid = false;
		try {

			SimpleDateFormat sdf = new SimpleDateFormat(currentFormate);
			Date date1 = sdf.parse(comapredate1);
			Date date2 = sdf.parse(comapredate2);

			// Equal dates count as valid; only date1 later than date2 yields false.
			if (date1.after(date2))
				isValid = false;
			if (date1.before(date2))
				isValid = true;
			if (date1.equals(date2))
				isValid = true;
		} catch (ParseException ex) {
			ex.printStackTrace();
		}

		return isValid;
	}

	/**
	 * Input and output both use dd/MM/yyyy; returns null if currentDate does not parse.
	 */
	public static String getTommorowsDate(String currentDate) {
		String onedayplusdate = null;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		try {
			Date dt = sdf.parse(currentDate);
			Calendar c = Calendar.getInstance();
			c.setTime(dt);
			// Calendar carries into the month and year, so 31/12 becomes 01/01 of the next year.
			c.add(Calendar.DAY_OF_YEAR, 1);
			Date date = c.getTime();
			onedayplusdate = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return onedayplusdate;
	}
}
