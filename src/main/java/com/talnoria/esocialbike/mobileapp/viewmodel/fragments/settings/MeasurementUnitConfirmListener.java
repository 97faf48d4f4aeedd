/*
 * Handles the dialog's confirm button by reading the flag filled by the choice listener: true
 * means a different unit was picked, so the fragment toggles the user's unit; false does nothing.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.content.DialogInterface;

class MeasurementUnitConfirmListener implements DialogInterface.OnClickListener
{
    final RoutesSettingsFragment parent;
    final boolean[] choiceHolder;

    MeasurementUnitConfirmListener(RoutesSettingsFragment parent, boolean[] choiceHolder) {
        this.parent = parent;
        this.choiceHolder = choiceHolder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (choiceHolder[0])
        {
            RoutesSettingsFragment.toggleMetricUnit(parent);
        }
    }
}
