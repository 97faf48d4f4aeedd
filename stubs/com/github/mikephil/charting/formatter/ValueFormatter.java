// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served.
// Turns chart values into label text; the app subclasses it.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.BarEntry;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    /**
     * The label drawn over a bar; by default the bar's value.
     */
    public String getBarLabel(BarEntry barEntry) {
        return getFormattedValue(barEntry.getY());
    }
}
