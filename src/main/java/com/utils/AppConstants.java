/*
 * Shared constants for the app: database and preference file names, the region endpoint, keys for
 * dates, people count and chosen region, a direct-call helper and the people-count choices.
 */
package com.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppConstants
{
	public static final String DBNAME = "AFC";

	public static final String PREF_FILE_NAME = "AFC";

	public static final String AFC_GET_REGIONS = "http://rentals.example/b-rest/region.php?region=11";

	public static final String ARRIVEL_DATE = "arriveldate";

	public static final String DEPATURE_DATE = "depaturedate";

	public static final String NUMBER_OF_PEOPLE = "numberofpeople";

	public static final String REGION_SELECTED = "regionName";

	/**
	 * call the contact number
	 * 
	 * @param context
	 */
	public static void callNow(Context context)
	{
		// ACTION_CALL places the call at once instead of opening the dialer, so the app needs the
		// CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:+575550100000"));
		context.startActivity(intent);
	}

	/**
	 * number of people options
	 */
	public static String[] numberOfPeople =
	{ "Todo", "2", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "22", "23", "24", "25", "27", "28", "30", "35", "38", "40", "43", "45", "48", "50", "60", "62", "65", "80", "100", "110", "220" };
}
