// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served.
// The chart legend. Its entries come from the data sets when the chart gets data, unless a custom
// list was set.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class Legend extends ComponentBase {

    public enum LegendVerticalAlignment {
        TOP,
        CENTER,
        BOTTOM
    }

    public enum LegendHorizontalAlignment {
        LEFT,
        CENTER,
        RIGHT
    }

    public enum LegendOrientation {
        HORIZONTAL,
        VERTICAL
    }

    private List<LegendEntry> computedEntries = new ArrayList<>();
    private List<LegendEntry> customEntries;
    private boolean wordWrapEnabled = false;
    private boolean drawInside = false;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;

    /**
     * The entries shown: the custom list if one was set, otherwise one per data set.
     */
    public LegendEntry[] getEntries() {
        List<LegendEntry> shown = customEntries != null ? customEntries : computedEntries;
        return shown.toArray(new LegendEntry[0]);
    }

    /**
     * Called by the chart when it gets data.
     */
    public void setComputedEntries(List<LegendEntry> entries) {
        computedEntries = new ArrayList<>(entries);
    }

    /**
     * Fixes the legend to these entries, whatever the data.
     */
    public void setCustom(List<LegendEntry> entries) {
        customEntries = new ArrayList<>(entries);
    }

    public void setWordWrapEnabled(boolean enabled) {
        wordWrapEnabled = enabled;
    }

    public void setDrawInside(boolean value) {
        drawInside = value;
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        verticalAlignment = value;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        horizontalAlignment = value;
    }

    public void setOrientation(LegendOrientation value) {
        orientation = value;
    }
}
