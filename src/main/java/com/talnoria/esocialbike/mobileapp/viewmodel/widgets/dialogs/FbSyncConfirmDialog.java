/*
 * Puts a fixed title and message to the user and calls onOk for the submit button or onCancel for
 * the cancel button on an FbSyncDialogListener. Both handlers reach the listener through
 * getListener, which this class overrides to return its own field.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.talnoria.esocialbike.mobileapp.R;

/**
 * Dialog asking the user to confirm or cancel the Facebook sync.
 */
public class FbSyncConfirmDialog
        extends AppDialog<FbSyncConfirmDialog.FbSyncDialogListener> {

    /**
     * Set by newInstance through setListener and not saved with the fragment state.
     */
    private FbSyncDialogListener listener;

    public static FbSyncConfirmDialog newInstance(FbSyncDialogListener listener) {
        FbSyncConfirmDialog dialog = new FbSyncConfirmDialog();

        dialog.setListener(listener);

        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.fb_sync_alert_title);
        builder.setMessage(R.string.fb_sync_alert_msg);

        builder.setNegativeButton(R.string.facebookSyncDialogCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getListener().onCancel();
            }
        });

        builder.setPositiveButton(R.string.facebookSyncDialogSubmit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getListener().onOk();
            }
        });

        // The alert closes itself after either button's handler returns.
        return builder.create();
    }

    public void setListener(FbSyncDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public FbSyncDialogListener getListener() {
        return listener;
    }

    public interface FbSyncDialogListener {
        void onOk();

        void onCancel();
    }
}
