// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;

import java.util.List;

public class ScatterDataSet extends DataSet<Entry> {

    private ScatterChart.ScatterShape shape = ScatterChart.ScatterShape.SQUARE;
    private float shapeSize = 15f;
    private float shapeHoleRadius = 0f;

    public ScatterDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    /**
     * Only stores the shape; MPAndroidChart's version picks a shape renderer from it.
     */
    public void setScatterShape(ScatterChart.ScatterShape shape) {
        this.shape = shape;
    }

    public void setScatterShapeSize(float size) {
        shapeSize = size;
    }

    public void setScatterShapeHoleRadius(float radius) {
        shapeHoleRadius = radius;
    }
}
