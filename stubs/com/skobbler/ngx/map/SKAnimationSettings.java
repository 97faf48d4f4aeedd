// Stand-in of the map SDK (com.skobbler.ngx), which is not served: how an item appears on the map
// (ANIMATION_NONE: at once). The stand-in map shows every change at once.
package com.skobbler.ngx.map;

public class SKAnimationSettings {

    public enum SKAnimationType {
        NONE,
        PULSE_CCP
    }

    public static final SKAnimationSettings ANIMATION_NONE = new SKAnimationSettings();

    private SKAnimationType animationType = SKAnimationType.NONE;
    private int duration;

    public SKAnimationSettings() {
    }

    public void setAnimationType(SKAnimationType animationType) {
        this.animationType = animationType;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
