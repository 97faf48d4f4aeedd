/*
 * Handles taps on drawer menu items. It marks the item checked, switches the activity's attached
 * section to the item's id at once, and closes the drawer 250 ms later.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.os.Handler;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

class NavigationItemSelectedListener implements NavigationView.OnNavigationItemSelectedListener {
    final NavigationDrawerActivity activity;

    NavigationItemSelectedListener(NavigationDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem menuItem) {
        menuItem.setChecked(true);
        new Handler().postDelayed(new CloseDrawerRunnable(activity), 250L);
        activity.setCurrentAttachedSection(menuItem.getItemId());

        // Returning true shows the item as selected.
        return true;
    }
}
