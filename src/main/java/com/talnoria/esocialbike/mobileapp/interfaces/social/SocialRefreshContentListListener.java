/*
 * Callbacks through which a content list asks to reload its items or to load more.
 */
package com.talnoria.esocialbike.mobileapp.interfaces.social;

public interface SocialRefreshContentListListener {
    void onRefresh();

    void onLoadMore();
}
