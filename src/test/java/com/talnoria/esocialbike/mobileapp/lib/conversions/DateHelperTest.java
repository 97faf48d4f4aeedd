/*
 * Checks how DateHelper turns seconds into ride clocks and readable durations, finds the Unix
 * second that starts a month, and formats Unix timestamps as dates in an app language. The JVM's
 * default locale and time zone are set before each test and restored after it. Some tests then
 * switch the zone, to show that a month start does not depend on it.
 */
package com.talnoria.esocialbike.mobileapp.lib.conversions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The ride clock of the recording and cockpit, the month key of the route list cache and the
 * dates shown in the app language.
 */
public class DateHelperTest {

    /**
     * The JVM-wide default locale and time zone found before each test; tearDown puts them back so
     * other test classes are not affected.
     */
    private Locale locale;
    private TimeZone zone;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        zone = TimeZone.getDefault();
        // The US locale fixes month names and separators. Tokyo is UTC+9 all year, so any use of
        // the local zone would show up as a nine-hour shift.
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    @Test
    public void secondsBecomeTheRideClockAndWords() {
        // 3725 s is 1 h, 2 min, 5 s. 99999 s gives 27 hours, so hours are not wrapped at a day.
        // 5399 s (1:29:59) gives 01:29, so seconds are dropped, not rounded.
        assertEquals("01:02:05", DateHelper.fromSecondsToTime(3725));
        assertEquals("00:00:00", DateHelper.fromSecondsToTime(0));
        assertEquals("27:46:39", DateHelper.fromSecondsToTime(99999));
        assertEquals("01:29", DateHelper.fromSecondsToHoursMins(5399));
        assertEquals("1 h, 2 min", DateHelper.fromSecondToHumanReadableTime(3725, "h", "min", "s"));
        assertEquals("45 s", DateHelper.fromSecondToHumanReadableTime(45, "h", "min", "s"));
        // The 125 is read as minutes here: 2 h and 5 min.
        assertEquals("2 h : 05 min", DateHelper.getHHMMToShow(125, "h", "min"));
    }

    @Test
    public void firstDayOfMonthIsMidnightUtcWhateverTheZone() {
        // 2024-03-01T00:00:00Z, computed in UTC+9
        assertEquals(1709251200, DateHelper.firstDayOfMonth(3, 2024));
        // The same instant comes back after switching to UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals(1709251200, DateHelper.firstDayOfMonth(3, 2024));
    }

    @Test
    public void firstDayOfMonthIsMidnightUtcInSummerAndWinterTime() {
        // Rome is UTC+2 on 1 July and UTC+1 on 1 January, whichever half today is in
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"));
        // 1 July and 1 January 2024 at 00:00 UTC, 182 days apart, whatever Rome's offset is on
        // either day.
        assertEquals(1719792000, DateHelper.firstDayOfMonth(7, 2024));
        assertEquals(1704067200, DateHelper.firstDayOfMonth(1, 2024));
    }

    @Test
    public void timestampsAreShownInTheAppLanguageWithEnglishAsFallback() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals("Januar 1970", DateHelper.fromUnixTimestampToDate("0", "MMMM yyyy", "de"));
        assertEquals("gennaio 1970", DateHelper.fromUnixTimestampToDate("0", "MMMM yyyy", "it"));
        // Spanish falls back to English month names. The two-argument call formats 86400 s, one
        // day after the epoch, as 2 January.
        assertEquals("January 1970", DateHelper.fromUnixTimestampToDate("0", "MMMM yyyy", "es"));
        assertEquals("02/01/1970", DateHelper.fromUnixTimestampToDate("86400", "dd/MM/yyyy"));
        // A timestamp that is not a number gives null rather than an exception.
        assertNull(DateHelper.fromUnixTimestampToDate("soon", "dd/MM/yyyy", "en"));
    }
}
