// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served.
// The chart's description text component.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
