// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served.
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {

    private float barWidth = 0.85f;

    /**
     * The bar width in x-axis units.
     */
    public void setBarWidth(float width) {
        barWidth = width;
    }
}
