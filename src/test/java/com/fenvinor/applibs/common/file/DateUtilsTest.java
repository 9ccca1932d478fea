/*
 * Checks DateUtils conversions between Calendar, Date, seconds of day and text under a forced
 * default time zone, so the expected offsets are fixed. TimeZone.setDefault is global to the JVM,
 * so the @After method puts the original zone back; without it later tests would inherit New York
 * or Shanghai.
 */
package com.fenvinor.applibs.common.file;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DateUtilsTest {
    /**
     * Captured when JUnit builds the instance, before the test method changes the default.
     */
    private final TimeZone saved = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void cardTimesAreLocalWallClockValues() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        Calendar winter = Calendar.getInstance();
        // clear() zeroes the milliseconds that getInstance() took from the current time, so the
        // exact comparisons below hold.
        winter.clear();
        winter.set(2026, Calendar.JANUARY, 15, 10, 30, 0);
        // toMillis counts the wall-clock fields as if they were UTC: 10:30 in New York is the
        // instant 15:30 UTC, and toMillis returns the instant of 10:30 UTC, five hours less.
        assertEquals(winter.getTimeInMillis() - 5 * 3600 * 1000L, DateUtils.toMillis(winter));
        // The clone keeps day and time, but July falls in daylight saving, so the shift drops to
        // four hours; toMillis uses the offset in force on that date.
        Calendar summer = (Calendar) winter.clone();
        summer.set(Calendar.MONTH, Calendar.JULY);
        assertEquals(summer.getTimeInMillis() - 4 * 3600 * 1000L, DateUtils.toMillis(summer));

        assertEquals(10 * 3600 + 30 * 60, DateUtils.toSecondsOfDay(winter));
        Date time = DateUtils.secondsToTime(7 * 3600 + 5 * 60 + 9);
        assertEquals(7 * 3600 + 5 * 60 + 9, DateUtils.timeToSeconds(time));
        assertEquals("07:05:09", DateUtils.formatTime(7 * 3600 + 5 * 60 + 9));
        assertEquals(8 * 3600 + 15 * 60, DateUtils.toSecondsOfDay(DateUtils.parseTime("08:15")));
        assertEquals("2026/01/15", DateUtils.formatDate(DateUtils.toMillis(winter) / 1000, "yyyy/MM/dd"));
        assertTrue(DateUtils.isNotBefore("2026-02-01", "2026-02-01"));
        assertFalse(DateUtils.isNotBefore("2026-01-31", "2026-02-01"));

        // The cloud server keeps times of day in UTC.
        Calendar onLocal = Calendar.getInstance();
        // The string is read as UTC and turned into a local Date: with getTimeZoneOffset at -18000
        // seconds, -18000 / 3600 + 13 = 8, so 08:30 local. getUTCTimeDate turns it back.
        onLocal.setTime(DateUtils.getGMTTimeDate("13:30:00"));
        assertEquals(DateUtils.getTimeZoneOffset() / 3600 + 13, onLocal.get(Calendar.HOUR_OF_DAY));
        assertEquals("13:30:00", DateUtils.getUTCTimeDate(onLocal));
        assertEquals(String.valueOf(DateUtils.getTimeZoneOffset() / 3600), DateUtils.getoffSetHour());
    }

    @Test
    public void daylightSavingRulesOfTheDefaultZone() {
        // getDstStart and getDstEnd give the default zone's daylight-saving rule as Calendar
        // fields: here the second Sunday of March at 2:00 and the first Sunday of November at
        // 2:00.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        Calendar start = DateUtils.getDstStart();
        assertEquals(Calendar.MARCH, start.get(Calendar.MONTH));
        assertEquals(Calendar.SUNDAY, start.get(Calendar.DAY_OF_WEEK));
        assertEquals(2, start.get(Calendar.DAY_OF_WEEK_IN_MONTH));
        assertEquals(2, start.get(Calendar.HOUR_OF_DAY));
        Calendar end = DateUtils.getDstEnd();
        assertEquals(Calendar.NOVEMBER, end.get(Calendar.MONTH));
        assertEquals(Calendar.SUNDAY, end.get(Calendar.DAY_OF_WEEK));
        assertEquals(1, end.get(Calendar.DAY_OF_WEEK_IN_MONTH));
        assertEquals(2, end.get(Calendar.HOUR_OF_DAY));

        // In the southern hemisphere the start month comes after the end month, and the end hour
        // is 3.
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
        assertEquals(Calendar.OCTOBER, DateUtils.getDstStart().get(Calendar.MONTH));
        assertEquals(Calendar.APRIL, DateUtils.getDstEnd().get(Calendar.MONTH));
        assertEquals(3, DateUtils.getDstEnd().get(Calendar.HOUR_OF_DAY));

        // For a zone without daylight saving, getDstStart reports January 1.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        assertEquals(Calendar.JANUARY, DateUtils.getDstStart().get(Calendar.MONTH));
        assertEquals(1, DateUtils.getDstStart().get(Calendar.DAY_OF_MONTH));
    }
}
