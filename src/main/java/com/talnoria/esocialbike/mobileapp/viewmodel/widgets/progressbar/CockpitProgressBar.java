package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.R;

/**
 * Half-circle power gauge of the cockpit. The arc is split between the cyclist's share, growing
 * from the left end, and the motor's share, growing from the right end; both are percentages of
 * the total power.
 */
public class CockpitProgressBar extends View {

    private static final float STROKE_WIDTH_DP = 10f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cyclistPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint motorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    private int motorPercent;
    private int cyclistPercent;

    public CockpitProgressBar(Context context) {
        this(context, null);
    }

    public CockpitProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = STROKE_WIDTH_DP * context.getResources().getDisplayMetrics().density;
        setUpPaint(trackPaint, ContextCompat.getColor(context, R.color.color_grey_alternate), strokeWidth);
        setUpPaint(cyclistPaint, ContextCompat.getColor(context, R.color.color_esb_blue), strokeWidth);
        setUpPaint(motorPaint, ContextCompat.getColor(context, R.color.color_esb_red), strokeWidth);
    }

    private static void setUpPaint(Paint paint, int color, float strokeWidth) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
    }

    /**
     * Sets both shares (0-100 each; values out of range are clamped) and redraws the gauge.
     */
    public void setProgress(int motorPercent, int cyclistPercent) {
        this.motorPercent = clamp(motorPercent);
        this.cyclistPercent = clamp(cyclistPercent);
        invalidate();
    }

    private static int clamp(int percent) {
        return Math.max(0, Math.min(100, percent));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float inset = trackPaint.getStrokeWidth() / 2f;
        float width = w - getPaddingLeft() - getPaddingRight();
        float height = h - getPaddingTop() - getPaddingBottom();
        // The half circle's diameter is the width, limited to twice the height.
        float diameter = Math.min(width, 2 * height);
        float left = getPaddingLeft() + (width - diameter) / 2f;
        float top = getPaddingTop();
        bounds.set(left + inset, top + inset, left + diameter - inset, top + diameter - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(bounds, 180f, 180f, false, trackPaint);
        if (cyclistPercent > 0) {
            canvas.drawArc(bounds, 180f, 180f * cyclistPercent / 100f, false, cyclistPaint);
        }
        if (motorPercent > 0) {
            float sweep = 180f * motorPercent / 100f;
            canvas.drawArc(bounds, 360f - sweep, sweep, false, motorPaint);
        }
    }
}
