/*
 * Reacts to the buttons of an OkCancelDialog for a CrashDetectedReceivedDialog. OK asks that
 * dialog to recalculate the route between its start and end annotation locations with a delay
 * argument of 500, and Cancel does nothing.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

class CrashDetectedReceivedDialogListener implements OkCancelDialog.OkCancelDialogListener {

    final CrashDetectedReceivedDialog dialog;

    CrashDetectedReceivedDialogListener(CrashDetectedReceivedDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onOkPressed(OkCancelDialog dialog) {
        this.dialog.recalculateRouteDelayed(this.dialog.startAnnotation.getLocation(), this.dialog.endAnnotation.getLocation(), 500);
    }

    @Override
    public void onCancelPressed(OkCancelDialog dialog) {

    }
}
