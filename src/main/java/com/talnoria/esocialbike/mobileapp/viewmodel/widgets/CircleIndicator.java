/*
 * Draws a centered row of page dots for a ViewPager and keeps it in sync. setViewPager adds a
 * page-change listener, and refresh registers a DataSetObserver on the pager's current adapter,
 * moving it when the adapter changes. Both setViewPager and adapter changes end in refresh, which
 * rereads the current page and asks for a new layout and draw. onMeasure and onDraw read the page
 * count from the adapter each time.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of dots under a ViewPager: one dot per page, the current page's dot drawn opaque. The dots
 * follow the pager's adapter, so pages added later (for example slides loaded from the server)
 * get their dot too.
 */
public class CircleIndicator extends View {

    private static final float DOT_RADIUS_DP = 4f;
    private static final float DOT_SPACING_DP = 8f;

    /**
     * Both paints are white. The constructor gives the unselected one alpha 110 of 255, so only
     * the current dot is fully opaque.
     */
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;

    private ViewPager viewPager;
    private PagerAdapter observedAdapter;
    private int currentPage;

    /**
     * Fires on notifyDataSetChanged, so added pages resize and redraw the row.
     */
    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // A page change only moves the highlight, so invalidate redraws without a new layout.
            currentPage = position;
            invalidate();
        }
    };

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Example: at density 2, the 4 dp radius is 8 px and the 8 dp spacing is 16 px.
        radius = DOT_RADIUS_DP * density;
        spacing = DOT_SPACING_DP * density;
        selectedPaint.setColor(Color.WHITE);
        unselectedPaint.setColor(Color.WHITE);
        unselectedPaint.setAlpha(110);
    }

    /**
     * Binds the dots to the pager: its current page, its page changes and its adapter's changes.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            // The old pager must drop the listener, or its page changes would still move these
            // dots.
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageChangeListener);
        refresh();
    }

    private void refresh() {
        if (viewPager == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        // A reference check moves the observer only when the pager has a different adapter, so
        // repeated refreshes do not register it twice.
        if (adapter != observedAdapter) {
            if (observedAdapter != null) {
                observedAdapter.unregisterDataSetObserver(adapterObserver);
            }
            observedAdapter = adapter;
            if (adapter != null) {
                adapter.registerDataSetObserver(adapterObserver);
            }
        }
        currentPage = viewPager.getCurrentItem();
        // requestLayout is needed because the page count sets the measured width.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        return viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Example: 3 pages at radius 8 px and spacing 16 px give 48 + 32 = 80 px, plus padding.
        int desiredWidth = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * spacing)
                + getPaddingLeft() + getPaddingRight();
        int desiredHeight = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        // A single page needs no indicator.
        if (count < 2) {
            return;
        }
        float rowWidth = count * 2 * radius + (count - 1) * spacing;
        // x starts at the first dot's center, with the row centered in the full view width;
        // padding is not used when drawing.
        float x = (getWidth() - rowWidth) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x, y, radius, i == currentPage ? selectedPaint : unselectedPaint);
            x += 2 * radius + spacing;
        }
    }
}
