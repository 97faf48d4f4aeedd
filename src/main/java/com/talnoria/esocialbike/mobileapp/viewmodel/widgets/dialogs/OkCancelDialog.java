/*
 * Offers a non-cancelable OK/Cancel alert whose message comes either from a string or from a
 * string resource. Its buttons report back to an optional listener, passing the dialog itself. The
 * factories differ only in how the message, title and button labels are supplied, and the defaults
 * are alert_ok for the positive button and setting_ko_btn for the negative one. onCreateDialog
 * resolves the message and builds the AlertDialog from the stored fields, and show commits without
 * the saved-state check.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talnoria.esocialbike.mobileapp.R;

public class OkCancelDialog extends AppDialog<OkCancelDialog.OkCancelDialogListener> {

    public static final String TAG = OkCancelDialog.class.getSimpleName();

    private int positiveButtonResId;
    private int negativeButtonResId;
    private int messageResId;
    private String message;
    private String title;
    private OkCancelDialogListener listener;

    /**
     * Resource-message form with the default button labels; a null title gives an alert with no
     * title.
     */
    public static OkCancelDialog newInstance(OkCancelDialogListener listener, int messageResId, String title) {
        OkCancelDialog fragment = new OkCancelDialog();
        fragment.setCancelable(false);
        fragment.messageResId = messageResId;
        fragment.title = title;
        fragment.negativeButtonResId = R.string.setting_ko_btn;
        fragment.positiveButtonResId = R.string.alert_ok;
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Literal-message form; in onCreateDialog a non-null message takes precedence over any
     * resource ID.
     */
    public static OkCancelDialog newInstance(OkCancelDialogListener listener, String message, String title) {
        OkCancelDialog fragment = new OkCancelDialog();
        fragment.setCancelable(false);
        fragment.message = message;
        fragment.title = title;
        fragment.negativeButtonResId = R.string.setting_ko_btn;
        fragment.positiveButtonResId = R.string.alert_ok;
        fragment.listener = listener;
        return fragment;
    }

    public static OkCancelDialog newInstance(OkCancelDialogListener listener, int messageResId) {
        // Delegates to the resource-message form with no title.
        return newInstance(listener, messageResId, (String) null);
    }

    /**
     * Lets the caller choose both button labels as string resources.
     */
    public static OkCancelDialog newInstance(OkCancelDialogListener listener, int messageResId, String title, int positiveButtonResId, int negativeButtonResId) {
        OkCancelDialog fragment = new OkCancelDialog();
        fragment.setCancelable(false);
        fragment.messageResId = messageResId;
        fragment.title = title;
        fragment.positiveButtonResId = positiveButtonResId;
        fragment.negativeButtonResId = negativeButtonResId;
        fragment.listener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The message comes from a literal string first, then from the resource text, and is
        // otherwise an empty string. Example: with message null and messageResId 0 the result is
        // "", so the alert shows no message text.
        String msg = message;
        if (msg == null) {
            msg = messageResId != 0 ? getString(messageResId) : "";
        }

        // Build the dialog and set up the button click handlers
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(positiveButtonResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // AlertDialog buttons dismiss the alert on their own after this runs, so
                        // the listener does not need to dismiss it.
                        if (listener != null) {
                            listener.onOkPressed(OkCancelDialog.this);
                        }
                    }
                })
                .setNegativeButton(negativeButtonResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (listener != null) {
                            listener.onCancelPressed(OkCancelDialog.this);
                        }
                    }
                });

        return builder.create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Committed with state loss allowed, so a call to show after onSaveInstanceState does not
        // throw.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }


    public interface OkCancelDialogListener {
        void onOkPressed(OkCancelDialog dialog);

        void onCancelPressed(OkCancelDialog dialog);
    }
}
