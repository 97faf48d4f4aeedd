// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served.
// A line series that can be filled below the line.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import java.util.List;

public abstract class LineRadarDataSet extends DataSet<Entry> {

    private Drawable fillDrawable;
    private boolean drawFilled = false;
    private float lineWidth = 1f;

    public LineRadarDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }
}
