package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talnoria.esocialbike.mobileapp.R;

/**
 * Simple dialog to show error messages.
 */
public class ErrorDialog
        extends AppDialog<ErrorDialog.ErrorDialogListener> {

    public static final String TAG = ErrorDialog.class.getSimpleName();

    private int messageResId;
    private String title;

    /**
     * New instance.
     *
     * @param message Resource id for the error message to be shown.
     * @param title   Title for the dialog
     * @return New ErrorDialog instance.
     */
    public static ErrorDialog newInstance(int message, String title) {
        final ErrorDialog dialog = new ErrorDialog();

        // Back and outside taps do not close this dialog. Only the OK button does, and it is added
        // only when the message id is non-zero.
        dialog.setCancelable(false);

        dialog.messageResId = message;
        dialog.title = title;

        return dialog;
    }

    /**
     * New instance.
     *
     * @param message  Resource id for the error message to be shown.
     * @param title    Title for the dialog
     * @param listener Notified when the dialog is confirmed.
     * @return New ErrorDialog instance.
     */
    public static ErrorDialog newInstance(int message, String title, ErrorDialogListener listener) {
        final ErrorDialog dialog = newInstance(message, title);
        dialog.setListener(listener);

        return dialog;
    }

    /**
     * With no title given, the builder receives a null title.
     */
    public static ErrorDialog newInstance(int messageResId) {
        return newInstance(messageResId, null);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("messageResId", messageResId);
        outState.putString("title", title);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            messageResId = savedInstanceState.getInt("messageResId", messageResId);
            title = savedInstanceState.getString("title", title);
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(this.title);

        // A message id of 0 means no message and no OK button.
        if (messageResId != 0) {
            builder.setMessage(messageResId)
                    .setPositiveButton(R.string.alert_ok, (dialog, which) -> {
                        // The listener is optional. The AlertDialog closes on OK whether or not
                        // one is set.
                        if (getListener() != null) {
                            getListener().onDismiss(this);
                        }
                    });
        }

        return builder.create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        // commitAllowingStateLoss lets show() run after state save without throwing.
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    public interface ErrorDialogListener {
        void onDismiss(ErrorDialog dialog);
    }
}
