/*
 * Extends the MPAndroidChart CombinedChart so that, once setSections has been called, five
 * alternating vertical bands are painted beneath the chart's own drawing. Each band's corners are
 * given in chart values, converted to pixels with the left-axis transformer, and filled with
 * mXAxisSafeZonePaint, whose color alternates between the two safeZoneColors entries.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.CombinedChart;

/* Extension of the MpAndroidChart object to support special paint to disable the graph along some
* specific lines*/

public class SitaelCombinedChart extends CombinedChart {

    /* ---- safe zone fields ----*/
    boolean safeZoneEnabled = false;
    /**
     * Created in init(), which Chart's constructors call; with no field initializer it keeps that
     * value once this subclass's initializers run.
     */
    protected Paint mXAxisSafeZonePaint;
    /**
     * Bands one, three and five use the first entry and bands two and four the second; each is
     * parsed with Color.parseColor on every draw.
     */
    String[] safeZoneColors = {"#d9d9d9", "#ffffff"};
    private Canvas canvas;

 /* safe zones related code*/

    @Override
    protected void onDraw(Canvas canvas) {
        this.canvas = canvas;


        // Draw alternating safe zone bands on the graph
        if (safeZoneEnabled) {
            // Each band spans y values 0 to 30 on the left axis and 0.15 in x, so the five bands
            // cover x from 0 to 0.75; the fourth, for example, runs from 0.45 to 0.60.
            float y_val = 30;
            float y2_val = 0;
            float bandwidth = 0.15f; // width of each band

            float[] xy = new float[4];
            xy[0] = 0;
            xy[1] = y_val;
            xy[2] = bandwidth;
            xy[3] = y2_val;

            // pointValuesToPixel rewrites xy in place with pixel coordinates, which is why all
            // four values are set again before each band.
            mLeftAxisTransformer.pointValuesToPixel(xy);


            mXAxisSafeZonePaint.setColor(Color.parseColor(safeZoneColors[0]));//gris

            this.canvas.drawRect(xy[0], xy[1], xy[2], xy[3], mXAxisSafeZonePaint);

            xy[0] = bandwidth;
            xy[1] = y_val;
            xy[2] = 2 * bandwidth;
            xy[3] = y2_val;

            mLeftAxisTransformer.pointValuesToPixel(xy);

            mXAxisSafeZonePaint.setColor(Color.parseColor(safeZoneColors[1]));

            this.canvas.drawRect(xy[0], xy[1], xy[2], xy[3], mXAxisSafeZonePaint);


            xy[0] = 2 * bandwidth;
            xy[1] = y_val;
            xy[2] = 3 * bandwidth;
            xy[3] = y2_val;

            mLeftAxisTransformer.pointValuesToPixel(xy);
            mXAxisSafeZonePaint.setColor(Color.parseColor(safeZoneColors[0]));

            this.canvas.drawRect(xy[0], xy[1], xy[2], xy[3], mXAxisSafeZonePaint);

            xy[0] = 3 * bandwidth;
            xy[1] = y_val;
            xy[2] = 4 * bandwidth;
            xy[3] = y2_val;

            mLeftAxisTransformer.pointValuesToPixel(xy);
            mXAxisSafeZonePaint.setColor(Color.parseColor(safeZoneColors[1]));

            this.canvas.drawRect(xy[0], xy[1], xy[2], xy[3], mXAxisSafeZonePaint);


            xy[0] = 4 * bandwidth;
            xy[1] = y_val;
            xy[2] = 5 * bandwidth;
            xy[3] = y2_val;

            mLeftAxisTransformer.pointValuesToPixel(xy);
            mXAxisSafeZonePaint.setColor(Color.parseColor(safeZoneColors[0]));

            this.canvas.drawRect(xy[0], xy[1], xy[2], xy[3], mXAxisSafeZonePaint);


        }
        // Called after the bands so the chart's grid, axes and data are drawn over them.
        super.onDraw(canvas);
    }

    @Override
    protected void init() {
        super.init();
        mXAxisSafeZonePaint = new Paint();

        mXAxisSafeZonePaint.setStyle(Paint.Style.FILL);

    }


    public SitaelCombinedChart(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    public SitaelCombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SitaelCombinedChart(Context context) {
        super(context);
    }

    /**
     * Only switches the bands on; they appear at the next onDraw, which this method does not
     * request.
     */
    public void setSections(float sectionDivisionNumber, int y) {

        safeZoneEnabled = true;

    }
}
