/*
 * Wraps the activity's closeDrawer call so it can be posted to a Handler and run later.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

class CloseDrawerRunnable implements Runnable {
    final NavigationDrawerActivity activity;

    CloseDrawerRunnable(NavigationDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.closeDrawer();
    }
}
