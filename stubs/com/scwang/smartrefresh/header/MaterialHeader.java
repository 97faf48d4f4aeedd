// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh:SmartRefreshLayout), which is not served.
// A refresh header with a circular progress indicator, shown while pulling and refreshing.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public class MaterialHeader extends FrameLayout implements RefreshHeader {

    private final ProgressBar progress;
    private boolean showBezierWave = true;

    public MaterialHeader(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int size = Math.round(40 * density);
        int margin = Math.round(10 * density);
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        progress.setVisibility(View.GONE);
        LayoutParams params = new LayoutParams(size, size, Gravity.CENTER);
        params.setMargins(margin, margin, margin, margin);
        addView(progress, params);
    }

    /**
     * Whether a wave is drawn behind the indicator while pulling. The stand-in draws no wave either
     * way.
     */
    public MaterialHeader setShowBezierWave(boolean show) {
        showBezierWave = show;
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * The indicator shows only while the header is pulled or refreshing.
     */
    @Override
    public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
        boolean shown = newState == RefreshState.PULL_DOWN_TO_REFRESH
                || newState == RefreshState.RELEASE_TO_REFRESH
                || newState == RefreshState.REFRESHING;
        progress.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
