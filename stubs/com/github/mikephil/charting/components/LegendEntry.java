// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served.
// One legend item: a data set's label and colour.
package com.github.mikephil.charting.components;

public class LegendEntry {

    public String label;
    public int formColor;

    public LegendEntry(String label, int formColor) {
        this.label = label;
        this.formColor = formColor;
    }
}
