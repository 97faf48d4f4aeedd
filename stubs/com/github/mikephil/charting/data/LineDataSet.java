// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends LineRadarDataSet {

    /**
     * How the points are joined.
     */
    public enum Mode {
        LINEAR,
        CUBIC_BEZIER
    }

    private Mode mode = Mode.LINEAR;
    private boolean drawCircles = true;
    private float[] dashPattern;
    private float dashPhase;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    /**
     * Draws the line in dashes of lineLength separated by spaceLength, starting phase into the
     * pattern.
     */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dashPattern = new float[]{lineLength, spaceLength};
        dashPhase = phase;
    }
}
