// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served.
// Only the scatter shapes are used from it.
package com.github.mikephil.charting.charts;

public class ScatterChart {

    /**
     * The shape drawn for each scatter point.
     */
    public enum ScatterShape {
        SQUARE,
        CIRCLE
    }

    private ScatterChart() {
    }
}
