// Stand-in for the sticky-headers library (org.zakariya.stickyheaders), which is not served.
// A vertical list layout for a SectioningAdapter; headers scroll with their section.
package org.zakariya.stickyheaders;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderLayoutManager extends LinearLayoutManager {

    private RecyclerView recyclerView;

    public StickyHeaderLayoutManager() {
        // LinearLayoutManager does not use the context in this constructor.
        super(null, RecyclerView.VERTICAL, false);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerView = null;
    }

    /**
     * The holder of the top-most item row (headers and footers skipped) on screen, or null when none
     * is. With fullyVisible, a row cut by the top or bottom edge does not count.
     */
    @Nullable
    public SectioningAdapter.ItemViewHolder getFirstVisibleItemViewHolder(boolean fullyVisible) {
        if (recyclerView == null) {
            return null;
        }
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        SectioningAdapter.ItemViewHolder first = null;
        int firstTop = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            if (!(holder instanceof SectioningAdapter.ItemViewHolder)) {
                continue;
            }
            int childTop = getDecoratedTop(child);
            int childBottom = getDecoratedBottom(child);
            boolean visible = fullyVisible
                    ? childTop >= top && childBottom <= bottom
                    : childBottom > top && childTop < bottom;
            if (visible && childTop < firstTop) {
                first = (SectioningAdapter.ItemViewHolder) holder;
                firstTop = childTop;
            }
        }
        return first;
    }
}
