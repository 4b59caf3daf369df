/*
 * Tells whether a millisecond time falls on the current calendar day in the device's default time
 * zone.
 */
package com.elsavia.tools;

import java.util.Calendar;

public class DateHelper {

    public static boolean isToday(long time) {
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        // Year and day-of-year are compared together, so the same date in another year does not
        // match.
        return today.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }
}
