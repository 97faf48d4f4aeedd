/*
 * Checks DistanceHelper's conversions from metres to kilometres and miles and from speeds to the
 * user's unit. It also checks the text it formats for lists and for navigation, whose unit and
 * precision change with the distance, and its great-circle distance between two coordinates. The
 * default locale is fixed to US for each test and restored after it.
 */
package com.talnoria.esocialbike.mobileapp.lib.conversions;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;

/** Distances and speeds as the bike list, the cockpit and the navigation show them. */
public class DistanceHelperTest {

    private Locale locale;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        // The US locale makes formatted numbers use a dot as the decimal separator.
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void metresBecomeKilometresMilesAndSpeedsBecomeUserUnits() {
        assertEquals(12.345, DistanceHelper.fromMetersToKm(12345), 0.0);
        assertEquals(0.002, DistanceHelper.fromMetersToKm(2), 0.0);
        // 10 km × 0.621371 = 6.21371, kept to three decimals. A speed of 10 becomes 36 km/h (×
        // 3.6) or about 22.37 mph.
        assertEquals(6.214, DistanceHelper.fromKmToMiles(10), 0.0);
        assertEquals(36.0, DistanceHelper.getSpeedInUserUnit(10, true), 1e-9);
        assertEquals(22.37, DistanceHelper.getSpeedInUserUnit(10, false), 0.01);
        // 12345 m is 12.345 km, shown as "12.35", or about 7.67 miles.
        assertEquals("12.35", DistanceHelper.getDistanceUserRelated(12345, true));
        assertEquals("7.67", DistanceHelper.getDistanceUserRelated(12345, false));
    }

    @Test
    public void navigationDistanceChangesPrecisionAndUnitAtItsThresholds() {
        // Metric: whole metres below a kilometre, one decimal at 1.5 km, whole kilometres at 12.3
        // km.
        assertEquals("999", DistanceHelper.getDistanceForNavigation(999, true));
        assertEquals("1.5", DistanceHelper.getDistanceForNavigation(1500, true));
        assertEquals("12", DistanceHelper.getDistanceForNavigation(12345, true));
        // imperial: feet below 0.1 mile (528 ft), then tenths of a mile, then whole miles
        assertEquals("328", DistanceHelper.getDistanceForNavigation(100, false));
        assertEquals("0.1", DistanceHelper.getDistanceForNavigation(200, false));
        assertEquals("12", DistanceHelper.getDistanceForNavigation(20000, false));
    }

    @Test
    public void oneDegreeOfLatitudeIsAbout111Kilometres() {
        // 6,371,000 m × π/180 ≈ 111,195 m, the arc of one degree on a sphere with Earth's mean
        // radius. Two equal points give exactly zero.
        assertEquals(111195, DistanceHelper.distanceInMtBetweenEarthCoordinates(45.0, 7.0, 46.0, 7.0), 1.0);
        assertEquals(0.0, DistanceHelper.distanceInMtBetweenEarthCoordinates(45.0, 7.0, 45.0, 7.0), 0.0);
    }
}
