/*
 * Records in the one-element flag it shares with the confirm button whether the tapped unit item
 * differs from index 0, the item preselected for a metric user; tapping index 0 again clears the
 * flag.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.content.DialogInterface;

/**
 * Class implementing the interface 'DialogInterface.OnClickListener' for the
 * callbacks in {@link RoutesSettingsFragment#showMeasurementUnitDialog}.
 */

class MetricChoiceListener implements DialogInterface.OnClickListener
{
    final boolean choiceHolder[];

    MetricChoiceListener(RoutesSettingsFragment parent, boolean[] choiceHolder)
    {
        this.choiceHolder = choiceHolder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        choiceHolder[0] = which != 0;
    }
}
