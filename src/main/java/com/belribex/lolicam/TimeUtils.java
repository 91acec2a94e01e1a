/*
 * Formats the current local time with a given pattern, and gives the Unix time in whole seconds as
 * a string.
 */
package com.belribex.lolicam;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class TimeUtils {
    public static String formatTime(String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(Calendar.getInstance().getTime());
    }

    public static String currentTimeSeconds() {
        String timeMillis = System.currentTimeMillis() + "";
        // Dropping the last three digits truncates milliseconds to seconds, so "12345678" becomes
        // "12345".
        return timeMillis.substring(0, timeMillis.length() - 3);
    }
}
