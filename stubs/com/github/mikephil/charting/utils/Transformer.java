// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served.
// Turns chart values into pixel positions inside the chart view (padding excluded), using the x
// axis range and the range of one y axis.
package com.github.mikephil.charting.utils;

import android.view.View;

import com.github.mikephil.charting.components.AxisBase;

public class Transformer {

    private final View view;
    private final AxisBase xAxis;
    private final AxisBase yAxis;

    public Transformer(View view, AxisBase xAxis, AxisBase yAxis) {
        this.view = view;
        this.xAxis = xAxis;
        this.yAxis = yAxis;
    }

    /**
     * Converts (x, y) pairs in place. The axis minimum lands on the left/bottom edge and the maximum
     * on the right/top edge; y grows upwards.
     */
    public void pointValuesToPixel(float[] pts) {
        float left = view.getPaddingLeft();
        float top = view.getPaddingTop();
        float width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        float height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        float xRange = xAxis.getAxisMaximum() - xAxis.getAxisMinimum();
        float yRange = yAxis.getAxisMaximum() - yAxis.getAxisMinimum();
        if (xRange == 0f) {
            xRange = 1f;
        }
        if (yRange == 0f) {
            yRange = 1f;
        }
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = left + (pts[i] - xAxis.getAxisMinimum()) / xRange * width;
            pts[i + 1] = top + height - (pts[i + 1] - yAxis.getAxisMinimum()) / yRange * height;
        }
    }
}
