/*
 * Turns bar-chart x positions into text labels, shifting each by half a step first. A flag read
 * once at construction from AppHelpers.isMetricUnits() picks the path. When the flag is set, the
 * shifted value is rounded to a whole number. Otherwise it is scaled by 0.6213711922 and passed to
 * DistanceHelper.round with 2 digits.
 */
package com.talnoria.esocialbike.mobileapp.util.chartvalueformatter;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class SitaelIncrementalLabelFormatter extends ValueFormatter {

    private final boolean roundedValues;

    /**
     * The flag is read only here, so a formatter built earlier keeps its old setting after the
     * unit preference changes.
     */
    public SitaelIncrementalLabelFormatter() {
        roundedValues = AppHelpers.isMetricUnits();
    }

    @Override
    public String getBarLabel(BarEntry barEntry) {
        if (roundedValues) {
            // For example, x = 3 gives 3.5, which Math.round turns into "4".
            return getFormattedValue(barEntry.getX() + 0.5f);
        } else {
            float miles = (float) ((barEntry.getX() + 0.5f) * 0.6213711922);
            return getFormattedValue(miles);
        }
    }

    @Override
    public String getFormattedValue(float value) {
        if (roundedValues) {
            return String.valueOf(Math.round(value));
        } else {
            return String.valueOf(DistanceHelper.round(value, 2));
        }
    }
}
