/*
 * Unit-tests GetDateFormate: converting text from one date pattern to another, comparing two dates
 * with the end date included, and finding the next day, each giving null or false when the text
 * does not parse.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GetDateFormateTest {
    private final GetDateFormate dates = new GetDateFormate();

    @Test
    public void formatsADateFromOnePatternToAnotherAndGivesNullForNoDate() {
        // An unpadded day and month parse under dd/MM and come out padded.
        assertEquals("2035-03-05", dates.getFormatedDate("5/3/2035", "dd/MM/yyyy", "yyyy-MM-dd"));
        assertEquals("05/03/2035", dates.getFormatedDate("2035-03-05", "yyyy-MM-dd", "dd/MM/yyyy"));
        assertNull(dates.getFormatedDate("pronto", "yyyy-MM-dd", "dd/MM/yyyy"));
        assertNull(dates.getFormatedDate(null, "yyyy-MM-dd", "dd/MM/yyyy"));
    }

    @Test
    public void aDateIsValidUpToAndIncludingTheSecond() {
        assertTrue(dates.isvalidDate("dd/MM/yyyy", "12/01/2035", "13/01/2035"));
        assertTrue(dates.isvalidDate("dd/MM/yyyy", "12/01/2035", "12/01/2035"));
        assertFalse(dates.isvalidDate("dd/MM/yyyy", "14/01/2035", "13/01/2035"));
        // Text that does not parse gives false, not an exception.
        assertFalse(dates.isvalidDate("dd/MM/yyyy", "pronto", "13/01/2035"));
    }

    @Test
    public void tomorrowCarriesIntoTheNextMonthAndYear() {
        // 31/12/2035 carries into both month and year; 12/1/2035 shows that unpadded input is read
        // and the result is padded.
        assertEquals("01/01/2036", GetDateFormate.getTommorowsDate("31/12/2035"));
        assertEquals("13/01/2035", GetDateFormate.getTommorowsDate("12/1/2035"));
        assertNull(GetDateFormate.getTommorowsDate("pronto"));
    }
}
