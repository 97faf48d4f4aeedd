/*
 * Labels an axis only at its two bounds and leaves every other tick blank. Values match by exact
 * float equality, so only values identical to minValue or maxValue get text.
 */
package com.talnoria.esocialbike.mobileapp.util.chartvalueformatter;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Locale;

public class SitaelMinMaxValueFormatter extends ValueFormatter {

    final float minValue;
    final float maxValue;

    final boolean decimalLabels;


    public SitaelMinMaxValueFormatter(float minValue, float maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;

        // A minimum below 10 switches both bound labels to one decimal. With min 2.34 the label is
        // "2.3", using the locale's separator. With min 12 and max 45.6 the max label is "46".
        decimalLabels = minValue < 10f;
    }

    @Override
    public String getFormattedValue(float value) {

        if (value == minValue || value == maxValue){
            if (decimalLabels) {
                return String.format(Locale.getDefault(),"%.1f", value);
            } else {
                return String.valueOf(Math.round(value));
            }
        } else {
            return "";
        }
    }
}
