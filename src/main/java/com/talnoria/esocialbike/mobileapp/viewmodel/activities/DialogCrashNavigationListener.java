/*
 * Reacts to the choice made in the crash-detected dialog shown by a DialogCrashActivity.
 * Cancelling just finishes that activity. Navigating starts NavigationActivity with the start and
 * destination coordinates, the destination name and a flag marking the launch as coming from a
 * crash, then finishes the dialog activity.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.content.Intent;

import com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation.NavigationActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.CrashDetectedReceivedDialog;

class DialogCrashNavigationListener implements CrashDetectedReceivedDialog.GoToNavigationListener {
    final DialogCrashActivity activity;

    DialogCrashNavigationListener(DialogCrashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        activity.finish();
    }

    @Override
    public void onNavigate(double[] sourceCoord, double[] destCoord, String destName) {
        //call NavigationActivity
        Intent navigationActivityIntent = new Intent(activity, NavigationActivity.class);
        navigationActivityIntent.putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_START_POSITION", sourceCoord);
        navigationActivityIntent.putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_SELECTED_POSITION", destCoord);
        navigationActivityIntent.putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_DESTINATION_NAME", destName);
        navigationActivityIntent.putExtra("EXTRA_FROM_CRASH", true);
        activity.startActivity(navigationActivityIntent);

        // Finishing after startActivity removes the dialog activity, so leaving navigation does
        // not return to it.
        activity.finish();
    }
}
