// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /**
     * Where the axis labels are drawn.
     */
    public enum XAxisPosition {
        TOP,
        BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
