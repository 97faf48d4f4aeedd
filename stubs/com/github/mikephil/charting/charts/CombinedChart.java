// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served.
// A plain View that keeps the combined data, axes and legend it is given; it draws nothing of its
// own (subclasses may draw with the left-axis transformer).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Transformer;

import java.util.ArrayList;
import java.util.List;

public class CombinedChart extends View {

    /**
     * The kinds of data a combined chart can draw, in the order given to setDrawOrder.
     */
    public enum DrawOrder {
        BAR,
        BUBBLE,
        CANDLE,
        LINE,
        SCATTER
    }

    protected Transformer mLeftAxisTransformer;

    private CombinedData data;
    private Description description;
    private Legend legend;
    private XAxis xAxis;
    private YAxis axisLeft;
    private YAxis axisRight;
    private DrawOrder[] drawOrder = {DrawOrder.BAR, DrawOrder.BUBBLE, DrawOrder.LINE, DrawOrder.CANDLE, DrawOrder.SCATTER};
    private boolean drawGridBackground = false;
    private boolean drawBarShadow = false;
    private boolean highlightFullBarEnabled = false;
    private float visibleXRangeMinimum = 0f;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private boolean pinchZoom = false;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;

    public CombinedChart(Context context) {
        super(context);
        init();
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Creates the components; every constructor runs it.
     */
    protected void init() {
        description = new Description();
        legend = new Legend();
        xAxis = new XAxis();
        axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(this, xAxis, axisLeft);
    }

    /**
     * Keeps the data, makes one legend entry per data set and fits the axis bounds that were not set
     * to the data.
     */
    public void setData(CombinedData data) {
        // Unlike MPAndroidChart, whose setData returns at once on null data, this stub still
        // clears the legend and invalidates; the axes keep their old bounds, because each range
        // stays at {MAX_VALUE, -MAX_VALUE} and fit skips it.
        this.data = data;
        List<LegendEntry> entries = new ArrayList<>();
        float[] xRange = {Float.MAX_VALUE, -Float.MAX_VALUE};
        float[] leftRange = {Float.MAX_VALUE, -Float.MAX_VALUE};
        float[] rightRange = {Float.MAX_VALUE, -Float.MAX_VALUE};
        if (data != null) {
            for (DataSet<?> set : data.getDataSets()) {
                entries.add(new LegendEntry(set.getLabel(), set.getColor()));
                float[] yRange = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? leftRange : rightRange;
                for (Entry entry : set.getEntries()) {
                    widen(xRange, entry.getX());
                    widen(yRange, entry.getY());
                }
            }
        }
        legend.setComputedEntries(entries);
        fit(xAxis, xRange);
        // Y bounds are set to the exact data extremes, without the top and bottom spacing
        // MPAndroidChart adds to a y axis.
        fit(axisLeft, leftRange);
        fit(axisRight, rightRange);
        invalidate();
    }

    private static void widen(float[] range, float value) {
        range[0] = Math.min(range[0], value);
        range[1] = Math.max(range[1], value);
    }

    private static void fit(AxisBase axis, float[] range) {
        if (range[0] <= range[1]) {
            axis.calculate(range[0], range[1]);
        }
    }

    public CombinedData getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawOrder(DrawOrder[] order) {
        if (order != null && order.length > 0) {
            drawOrder = order.clone();
        }
    }

    /**
     * Like the other setters below, this only stores a flag that nothing in the stub reads,
     * whereas MPAndroidChart applies these settings when drawing and zooming.
     */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        highlightFullBarEnabled = enabled;
    }

    /**
     * The smallest x range that zooming in may show.
     */
    public void setVisibleXRangeMinimum(float range) {
        visibleXRangeMinimum = range;
    }

    /**
     * The largest x range that zooming out may show.
     */
    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleXEnabled = enabled;
        scaleYEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }
}
