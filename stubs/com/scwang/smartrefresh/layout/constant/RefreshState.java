// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh:SmartRefreshLayout), which is not served.
// The states a refresh layout goes through.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    NONE,
    PULL_DOWN_TO_REFRESH,
    RELEASE_TO_REFRESH,
    REFRESHING,
    PULL_UP_TO_LOAD,
    RELEASE_TO_LOAD,
    LOADING
}
