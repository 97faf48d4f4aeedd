/*
 * Extends ScrollView to report each scroll-position change to a single optional listener, passing
 * the view along with the new and old offsets. setOnScrollViewListener replaces any earlier
 * listener, and setting it to null turns reporting off.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    private OnScrollViewListener scrollViewListener = null;

    // Activity place where this custom scroll view is going to be used
    public interface OnScrollViewListener {
        void onScrollChanged(CustomScrollView scrollView,
                             int x, int y,
                             int oldx, int oldy);
    }

    @Override
    protected void onScrollChanged(final int x, final int y, final int oldx, final int oldy) {
        // The listener runs before super.onScrollChanged, so it sees the new offsets before
        // ScrollView's own handling.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(CustomScrollView.this, x, y, oldx, oldy);
        }

        super.onScrollChanged(x, y, oldx, oldy);
    }

    public void setOnScrollViewListener(final OnScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    /**
     * These constructors mirror ScrollView's, so the view can be built in code or inflated from
     * XML through the two-argument form.
     */
    public CustomScrollView(final Context context) {
        super(context);
    }
    public CustomScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    public CustomScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
}
