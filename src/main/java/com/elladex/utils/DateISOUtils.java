package com.elladex.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the ISO-8601 dates the server sends, e.g. "2024-01-05T15:04:05.123Z",
 * "2024-01-05T15:04:05Z", "2024-01-05T15:04:05.123456", "2024-01-05T15:04:05+02:00" or
 * "2024-01-05". The fraction may have any number of digits (only milliseconds are kept), seconds
 * may be left out, and a date or time without a zone is read as UTC, the server's zone.
 */
public class DateISOUtils {

    private static final Pattern ISO_DATE = Pattern.compile(
            "^(\\d{4})-(\\d{2})-(\\d{2})"
                    + "(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?)?"
                    + "\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?$");

    /**
     * Returns null for null, empty or unrecognised text, or for out-of-range fields.
     */
    public static Date parse(String isoDate) {
        if (isoDate == null) {
            return null;
        }

        Matcher matcher = ISO_DATE.matcher(isoDate.trim());
        if (!matcher.matches()) {
            return null;
        }

        int year = Integer.parseInt(matcher.group(1));
        int month = Integer.parseInt(matcher.group(2));
        int day = Integer.parseInt(matcher.group(3));
        int hour = matcher.group(4) == null ? 0 : Integer.parseInt(matcher.group(4));
        int minute = matcher.group(5) == null ? 0 : Integer.parseInt(matcher.group(5));
        int second = matcher.group(6) == null ? 0 : Integer.parseInt(matcher.group(6));
        int millis = matcher.group(7) == null ? 0 : fractionToMillis(matcher.group(7));

        Calendar calendar = new GregorianCalendar(getTimeZone(matcher.group(8)));
        calendar.setLenient(false);
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millis);

        try {
            return calendar.getTime();
        } catch (IllegalArgumentException e) {
            // a field out of range, e.g. month 13
            return null;
        }
    }

    /**
     * "1" is 100 ms, "12" 120 ms, "123456" 123 ms: digits after the third are dropped.
     */
    private static int fractionToMillis(String fraction) {
        String millis = (fraction + "00").substring(0, 3);
        return Integer.parseInt(millis);
    }

    private static TimeZone getTimeZone(String zone) {
        if (zone == null || zone.equals("Z")) {
            return TimeZone.getTimeZone("UTC");
        }

        String offset = zone.replace(":", "");
        String hours = offset.substring(1, 3);
        String minutes = offset.length() > 3 ? offset.substring(3, 5) : "00";

        return TimeZone.getTimeZone("GMT" + offset.charAt(0) + hours + ":" + minutes);
    }
}
