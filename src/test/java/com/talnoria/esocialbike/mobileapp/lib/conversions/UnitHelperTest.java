/*
 * Checks UnitHelper's text and numbers for height, weight and temperature in metric and imperial
 * units, including where values are truncated, floored or rounded.
 */
package com.talnoria.esocialbike.mobileapp.lib.conversions;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The profile's height and weight and the weather's temperature as the user sees them. */
public class UnitHelperTest {

    @Test
    public void heightIsTruncatedInCentimetresAndFlooredInFeetAndInches() {
        // 180.9 cm is cut to "180 cm", not rounded. 180 cm is 70.87 in, which is 5 ft and 10.87
        // in, floored to 10.
        assertEquals("180 cm", UnitHelper.getHeightUserRelated(180.9, true));
        assertEquals("5' 10''", UnitHelper.getHeightUserRelated(180.0, false));
        double[] imperial = UnitHelper.getHeightValueUserRelated(180.0, false);
        assertEquals(5.0, imperial[0], 0.0);
        assertEquals(10.0, imperial[1], 0.0);
    }

    @Test
    public void weightGoesToPoundsRoundedAndBack() {
        // 80 kg is 176.37 lb, shown as "176". 80.4 kg in metric shows as "80". 176 lb converts
        // back to about 79.83 kg.
        assertEquals("176", UnitHelper.getWeightUserRelated(80.0, false));
        assertEquals("80", UnitHelper.getWeightUserRelated(80.4, true));
        assertEquals(79.83, UnitHelper.fromLbToKilos(176), 0.01);
    }

    @Test
    public void celsiusBecomesFahrenheit() {
        assertEquals(212f, UnitHelper.fromCelsiusToFahrenheit(100f), 0.001f);
        assertEquals(32f, UnitHelper.fromCelsiusToFahrenheit(0f), 0.001f);
    }
}
