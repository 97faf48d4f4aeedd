// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served.
package com.github.mikephil.charting.data;

public class ScatterData extends ChartData<ScatterDataSet> {
}
