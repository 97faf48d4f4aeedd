/*
 * When run, writes a count into the static count view shared through NavigationDrawerActivity. The
 * view is hidden for zero and shown for any other value.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.view.View;

class SetCountTextRunnable implements Runnable {
    final NavigationDrawerActivity activity;
    final long count;

    SetCountTextRunnable(NavigationDrawerActivity activity, long count) {
        this.activity = activity;
        this.count = count;
    }

    @Override
    public void run() {
        NavigationDrawerActivity.countTextView.setText(String.valueOf(count));
        // For example, count 0 writes "0" and then hides the view, while count 3 writes "3" and
        // shows it.
        if (count == 0) {
            NavigationDrawerActivity.countTextView.setVisibility(View.GONE);
        } else {
            NavigationDrawerActivity.countTextView.setVisibility(View.VISIBLE);
        }
    }
}
