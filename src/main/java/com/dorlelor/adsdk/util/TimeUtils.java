/*
 * Formats the default time zone's standard offset from GMT as a string such as GMT+08:00.
 */
package com.dorlelor.adsdk.util;

import java.util.TimeZone;

public class TimeUtils {
    public static String getCurrentTimeZone() {
        final int MILLIS_PER_MINUTE = 60 * 1000;
        final int MINUTES_PER_HOUR = 60;

        TimeZone tz = TimeZone.getDefault();
        // The raw offset leaves out daylight saving; e.g. -19,800,000 ms gives -330 minutes, then
        // sign '-', 5 hours and 30 minutes, so GMT-05:30.
        int off = tz.getRawOffset() / MILLIS_PER_MINUTE;
        char sign = '+';
        if (off < 0) {
            sign = '-';
            off = -off;
        }
        int hours = off / MINUTES_PER_HOUR;
        int minutes = off % MINUTES_PER_HOUR;

        StringBuilder sb = new StringBuilder(9);
        sb.append("GMT");

        sb.append(sign);
        appendPadded(sb, 2, hours);
        sb.append(':');
        appendPadded(sb, 2, minutes);
        return sb.toString();
    }

    private static void appendPadded(StringBuilder timeZone, int digits,
                                     int value) {
        String str = Integer.toString(value);
        // Pads with zeros up to the width; wider values are appended whole.
        for (int i = 0; i < digits - str.length(); i++) {
            timeZone.append('0');
        }
        timeZone.append(str);
    }

}
