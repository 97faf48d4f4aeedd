/*
 * Declares one no-argument callback that reports a back press.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments;

public interface NewRouteDetailFragmentListener {
    void onBackPressed();
}
