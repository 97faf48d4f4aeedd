// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served.
// What every chart component (axis, description) has: whether it is shown.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
