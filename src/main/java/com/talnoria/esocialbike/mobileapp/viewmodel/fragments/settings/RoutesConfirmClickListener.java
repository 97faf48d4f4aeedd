/*
 * Dialog confirm handler for the routes settings: on click it calls
 * RoutesSettingsFragment.toggleMetricUnit for its fragment, but only when the first slot of the
 * flag array is true.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.content.DialogInterface;

class RoutesConfirmClickListener implements DialogInterface.OnClickListener {
    final RoutesSettingsFragment fragment;
    /**
     * The constructor keeps the array reference, so whatever element 0 holds when the button is
     * pressed decides the outcome, not its value at construction.
     */
    final boolean [] unitMetric;
    RoutesConfirmClickListener(RoutesSettingsFragment fragment, boolean [] unitMetric) {
        this.fragment = fragment;
        this.unitMetric = unitMetric;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (unitMetric[0]) {
            RoutesSettingsFragment.toggleMetricUnit(fragment);
        }
    }
}
