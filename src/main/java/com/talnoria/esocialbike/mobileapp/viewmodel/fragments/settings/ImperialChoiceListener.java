/*
 * Records in the shared one-element flag whether the tapped unit item differs from index 1, the
 * item preselected for an imperial user.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.content.DialogInterface;

class ImperialChoiceListener implements DialogInterface.OnClickListener
{
    final boolean choiceHolder[];

    ImperialChoiceListener(RoutesSettingsFragment parent, boolean[] choiceHolder)
    {
        this.choiceHolder = choiceHolder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        choiceHolder[0] = which != 1;
    }
}
