package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.content.DialogInterface;

/**
 * Class implementing the interface 'DialogInterface.OnClickListener' for the
 * callbacks in {@link RoutesSettingsFragment#showMeasurementUnitDialog}.
 */

class DialogDismissListener implements DialogInterface.OnClickListener
{
    DialogDismissListener(RoutesSettingsFragment parent) {}

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Cancel only closes the dialog, and the choice in the holder is never applied.
        dialog.dismiss();
    }

}
