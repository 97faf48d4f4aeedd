/*
 * Returns an empty string for every value, so a chart using it shows no labels.
 */
package com.talnoria.esocialbike.mobileapp.util.chartvalueformatter;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class SitaelNullLabelFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        return "";
    }
}
