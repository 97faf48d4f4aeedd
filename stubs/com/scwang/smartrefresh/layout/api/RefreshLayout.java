// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh:SmartRefreshLayout), which is not served.
// What the app does with a pull-to-refresh layout.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

public interface RefreshLayout {

    void setRefreshHeader(RefreshHeader header);

    void setEnableRefresh(boolean enabled);

    void setEnableLoadmore(boolean enabled);

    /**
     * Whether load more starts by itself when the content is scrolled to its end.
     */
    void setEnableAutoLoadmore(boolean enabled);

    /**
     * Whether the content moves down with the header while pulling.
     */
    void setEnableHeaderTranslationContent(boolean enabled);

    void setOnRefreshListener(OnRefreshListener listener);

    /**
     * Sets both the refresh and the load-more listener.
     */
    void setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener);

    /**
     * A listener told of every step (pulling, start, finish, state changes); null removes it.
     */
    void setOnMultiPurposeListener(OnMultiPurposeListener listener);

    /**
     * Starts a refresh as if the user had pulled, unless one is running or refresh is disabled.
     */
    boolean autoRefresh();

    /**
     * Starts a load more as if the user had pulled up, unless one is running or load more is
     * disabled.
     */
    boolean autoLoadmore();

    void finishRefresh();

    void finishRefresh(boolean success);

    void finishRefresh(int delayed);

    void finishLoadmore();

    void finishLoadmore(int delayed);

    boolean isRefreshing();

    /**
     * True when no load more is running.
     */
    boolean isLoadmoreFinished();
}
