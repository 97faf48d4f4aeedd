/*
 * Completes a crash-cancel write to the bike. On success it stops the dialog's countdown,
 * dismisses the dialog even after state is saved, and records the cancellation with the sequence
 * number and Bluetooth name from the dialog's arguments. Write errors do nothing.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.os.CountDownTimer;

import com.talnoria.esocialbike.mobileapp.bluetooth.BleCommandSendManager;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;

class CrashStatusWriteListener implements BleCommandSendManager.CrashStatusListener {

    final CrashDetectedDialog dialog;
    final CountDownTimer timer;

    CrashStatusWriteListener(CrashDetectedDialog dialog, CountDownTimer timer) {
        this.dialog = dialog;
        this.timer = timer;
    }

    @Override
    public void onWriteSuccess() {
        timer.cancel();
        dialog.dismissAllowingStateLoss();
        SecurityLogic.getInstance().setCrashCancel(dialog.getArguments().getString("ARG_SEQUENCE_NUMBER"), dialog.getArguments().getString("ARG_BT_NAME"));
    }

    @Override
    public void onWriteError() {
    }
}
