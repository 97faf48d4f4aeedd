// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh:SmartRefreshLayout), which is not served.
// The view shown above the content while pulling down and refreshing.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshHeader {

    View getView();

    void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState);
}
