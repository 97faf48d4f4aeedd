// Stand-in of the map SDK (com.skobbler.ngx), which is not served: the pulse around the current-position
// icon (durations in ms, continuous or once). Kept by the map view; nothing is animated.
package com.skobbler.ngx.map;

public class SKPulseAnimationSettings extends SKAnimationSettings {

    private int durationOut;
    private boolean continuous;

    public SKPulseAnimationSettings() {
    }

    public void setDurationOut(int durationOut) {
        this.durationOut = durationOut;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }
}
