/*
 * Draws a stroked arc that starts at twelve o'clock and sweeps clockwise by progress times factor
 * degrees. Layout attributes set its color and stroke width. onSizeChanged turns the view size
 * into inset bounds and sets up the paint, and onDraw reads both. Callers advance progress with
 * incrementProgress or clear it with resetCount.
 */
package com.talnoria.esocialbike.mobileapp.lib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.talnoria.esocialbike.mobileapp.R;

public class CircularProgressBar extends View {
    
    //Attributes
    private int barLength = 60;
    private int barWidth = 20;
    private int barColor = 0xAA000000;
    int progress = 0;
    int factor = 1;
    
    
    private Paint paint = new Paint();
    private RectF bounds = new RectF();
    
    /**
     * The Handler is built with its no-argument constructor while the view is constructed, so it
     * is bound to that thread's looper. Its invalidate call therefore runs there, even when
     * incrementProgress is called from another thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        };
    };

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        //Set values from the layout attributes (0 = barColor, 1 = barLength, 2 = barWidth)
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressBar);
        // getDimension returns pixels as a float, and the cast drops the fraction, so 20.7 px
        // becomes 20.
        barWidth = (int)a.getDimension(2, barWidth);
        barColor = a.getColor(0, barColor);
        barLength = (int)a.getDimension(1, barLength);
        a.recycle();
    }
    
    public int getBarColor() {
        return barColor;
    }

    public int getBarLength() {
        return barLength;
    }

    public int getBarWidth() {
        return barWidth;
    }
    
    public int getFactor() {
        return factor;
    }
    
    public void incrementProgress() {
        progress++;
        handler.sendEmptyMessage(0);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //Draw the arc
        int sweepAngle = progress * factor;
        canvas.drawArc(bounds, -90, sweepAngle, false, paint);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //Inset the bounds by the bar width
        int xPad = barWidth;
        int yPad = barWidth;
        // The bounds come from the measured size w and h, so the arc follows the
        // laid-out width and height.
        bounds = new RectF(xPad, yPad, w - xPad, h - yPad);

        //Setup the Paint object
        paint.setColor(barColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(barWidth);

        invalidate();
    }
    public void resetCount() {
        progress = 0;
        invalidate();
    }
    public void setBarColor(int barColor) {
        this.barColor = barColor;
        paint.setColor(barColor);
        invalidate();
    }
    public void setBarLength(int barLength) {
        this.barLength = barLength;
    }
    
    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        paint.setStrokeWidth(barWidth);
        bounds = new RectF(barWidth, barWidth, getWidth() - barWidth, getHeight() - barWidth);
        invalidate();
    }
    
    /**
     * No redraw is requested here, so the new factor shows at the next onDraw.
     */
    public void setFactor(int factor) {
        this.factor = factor;
    }
}
