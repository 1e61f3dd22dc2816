/*
 * Turns a clock-time string into epoch milliseconds on the current day, in the default time zone.
 */
package com.valneren.bibleapp.utils;

import java.util.Calendar;

public class DateTimeFormat {

    /**
     * Today's date at the given "HH:mm:ss" time, in milliseconds.
     */
    public static long getTipsTimeMillis(String time) {
        // Needs at least three colon-separated numeric parts; fewer throws
        // ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        String[] parts = time.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        calendar.set(Calendar.SECOND, Integer.parseInt(parts[2]));
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
