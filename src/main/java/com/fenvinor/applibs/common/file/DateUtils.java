package com.fenvinor.applibs.common.file;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates and times of day as the cards take them. A card keeps no time zone, so its times are
 * local wall-clock values: seconds since midnight, or "local" milliseconds since the epoch (UTC
 * milliseconds plus the zone's offset). Daylight-saving start and end come from the default zone.
 */
public class DateUtils {

    /** Seconds since midnight of the calendar's wall-clock time. */
    public static int toSecondsOfDay(Calendar calendar) {
        return calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60
                + calendar.get(Calendar.SECOND);
    }

    /** Seconds since midnight of the date's time of day in the default zone. */
    public static int timeToSeconds(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return toSecondsOfDay(calendar);
    }

    /** Today at the given number of seconds after midnight; the inverse of timeToSeconds. */
    public static Date secondsToTime(int seconds) {
        Calendar calendar = parseTime(null);
        calendar.add(Calendar.SECOND, seconds);
        return calendar.getTime();
    }

    /** The calendar's moment as local milliseconds: UTC plus its zone's offset at that moment. */
    public static long toMillis(Calendar calendar) {
        long millis = calendar.getTimeInMillis();
        return millis + calendar.getTimeZone().getOffset(millis);
    }

    /** Now in milliseconds, local (with the default zone's offset) or UTC. */
    public static long getCurrentMillis(boolean local) {
        long millis = System.currentTimeMillis();
        return local ? millis + TimeZone.getDefault().getOffset(millis) : millis;
    }

    /** The default zone's offset from UTC now, in seconds, daylight saving included. */
    public static long getTimeZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Formats local seconds since the epoch (see toMillis) as the wall-clock date they are. */
    public static String formatDate(long localSeconds, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(localSeconds * 1000));
    }

    /** Seconds since midnight as "HH:mm:ss". */
    public static String formatTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** The calendar's time of day as "HH:mm". */
    public static String formatTime(Calendar calendar) {
        return String.format(Locale.US, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /** The time of day of a moment (UTC milliseconds) in the default zone, as "HH:mm". */
    public static String formatMillis(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return formatTime(calendar);
    }

    /** Today at the time of day "HH:mm" or "HH:mm:ss"; midnight when the text is no time. */
    public static Calendar parseTime(String text) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        String[] parts = text == null ? new String[0] : text.trim().split(":");
        try {
            int[] fields = {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
            for (int i = 0; i < parts.length && i < fields.length; i++) {
                calendar.set(fields[i], Integer.parseInt(parts[i]));
            }
        } catch (NumberFormatException e) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
        }
        return calendar;
    }

    /** Today as "yyyy-MM-dd". */
    public static String getCurrentDate() {
        return formatDate(new Date(), "yyyy-MM-dd");
    }

    /** Whether the date a ("yyyy-MM-dd") is the same day as b or later; false if either is no date. */
    public static boolean isNotBefore(String a, String b) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            return !format.parse(a).before(format.parse(b));
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }

    /** The text in the pattern as a date of the default zone; null when it does not parse. */
    public static Date stringToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** Today at a time of day "HH:mm:ss" given in UTC (as the cloud server sends it). */
    public static Date getGMTTimeDate(String utcTime) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Calendar time = parseTime(utcTime);
        utc.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        utc.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        utc.set(Calendar.SECOND, time.get(Calendar.SECOND));
        utc.set(Calendar.MILLISECOND, 0);
        return utc.getTime();
    }

    /** The calendar's moment as a UTC time of day "HH:mm:ss" (as the cloud server takes it). */
    public static String getUTCTimeDate(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(calendar.getTime());
    }

    /** The default zone's offset now in hours, e.g. "8", "-5" or "5.5". */
    public static String getoffSetHour() {
        long seconds = getTimeZoneOffset();
        return seconds % 3600 == 0 ? String.valueOf(seconds / 3600) : String.valueOf(seconds / 3600.0);
    }

    /** The wall-clock time, before the change, at which daylight saving starts this year. */
    public static Calendar getDstStart() {
        return findTransition(true);
    }

    /** The wall-clock time, before the change, at which daylight saving ends this year. */
    public static Calendar getDstEnd() {
        return findTransition(false);
    }

    /**
     * Walks this year hour by hour in the default zone to the change into (or out of) daylight
     * saving. The result's fields read the local time just before the change; with no such
     * change this year it is January 1st, 00:00.
     */
    private static Calendar findTransition(boolean intoDaylight) {
        TimeZone zone = TimeZone.getDefault();
        Calendar start = Calendar.getInstance(zone);
        int year = start.get(Calendar.YEAR);
        start.clear();
        start.set(year, Calendar.JANUARY, 1);
        long hour = 3600 * 1000L;
        long from = start.getTimeInMillis();
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.YEAR, 1);
        Calendar result = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        result.setTimeInMillis(from + zone.getOffset(from));
        for (long t = from; t < end.getTimeInMillis(); t += hour) {
            boolean before = zone.inDaylightTime(new Date(t));
            boolean after = zone.inDaylightTime(new Date(t + hour));
            if (before != after && after == intoDaylight) {
                long lo = t;
                long hi = t + hour;
                while (hi - lo > 1000) {
                    long mid = (lo + hi) / 2;
                    if (zone.inDaylightTime(new Date(mid)) == before) {
                        lo = mid;
                    } else {
                        hi = mid;
                    }
                }
                result.setTimeInMillis(hi + zone.getOffset(lo));
                break;
            }
        }
        return result;
    }
}
