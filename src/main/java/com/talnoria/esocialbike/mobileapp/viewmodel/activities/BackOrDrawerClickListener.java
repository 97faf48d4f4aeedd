/*
 * Handles a click on the toolbar navigation button of a NavigationDrawerActivity. When the
 * activity's shouldEnableBack flag is false, it notifies the activity and opens the drawer from
 * the start edge. Otherwise it behaves like the back button.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.view.Gravity;
import android.view.View;

class BackOrDrawerClickListener implements View.OnClickListener {
    final NavigationDrawerActivity activity;

    BackOrDrawerClickListener(NavigationDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.shouldEnableBack) {
            //show the sliding drawer
            activity.onToolbarNavigationClicked();
            activity.drawerLayout.openDrawer(Gravity.START);
        } else {
            activity.onBackPressed();
        }
    }
}
