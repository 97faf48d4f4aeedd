/*
 * Forwards a toolbar navigation click to the activity's onToolbarNavigationClicked, without
 * opening the drawer or going back itself.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.view.View;

class ToolbarNavigationClickListener implements View.OnClickListener {
    final NavigationDrawerActivity activity;

    ToolbarNavigationClickListener(NavigationDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onToolbarNavigationClicked();
    }
}
