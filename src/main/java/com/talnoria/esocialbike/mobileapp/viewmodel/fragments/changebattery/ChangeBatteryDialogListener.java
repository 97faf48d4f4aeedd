/*
 * Handles the two buttons of an OK/Cancel dialog for a ChangeBatteryFragment: OK finishes the
 * activity hosting the fragment, and Cancel does nothing.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.changebattery;

import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

class ChangeBatteryDialogListener implements OkCancelDialog.OkCancelDialogListener {
    final ChangeBatteryFragment fragment;

    ChangeBatteryDialogListener(ChangeBatteryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOkPressed(OkCancelDialog dialog) {
        // The fragment may already be detached when the dialog is answered, so the activity is
        // checked before finishing it.
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }

    @Override
    public void onCancelPressed(OkCancelDialog dialog) {
    }
}
