/*
 * Shows a non-cancelable alert with a text field, an optional message and OK/Cancel buttons, and
 * OK hands the field's current text to the listener. The newInstance variants store the title,
 * message resource, button labels, a prefill and the listener in fields, and onCreateDialog
 * assembles the AlertDialog from them. The text field and both buttons are added only when both
 * button resource IDs are non-zero.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;

public class OkCancelTextDialog extends AppDialog<OkCancelTextDialog.OkCancelDialogListener> {

    public static final String TAG = OkCancelTextDialog.class.getSimpleName();

    private int positiveButtonResId;
    private int negativeButtonResId;
    private int messageResId;
    private String title;
    private OkCancelDialogListener listener;
    /**
     * Prefill for the text field; when it is null or empty, the field keeps whatever the layout
     * defines.
     */
    private String defaultText;

    /**
     * Uses the default labels alert_ok and setting_ko_btn, so the field and both buttons are
     * always present.
     */
    public static OkCancelTextDialog newInstance(OkCancelDialogListener listener, int messageResId, String title, String defaultText) {
        OkCancelTextDialog fragment = new OkCancelTextDialog();
        fragment.setCancelable(false);
        fragment.messageResId = messageResId;
        fragment.title = title;
        fragment.negativeButtonResId = R.string.setting_ko_btn;
        fragment.positiveButtonResId = R.string.alert_ok;
        fragment.listener = listener;
        fragment.defaultText = defaultText;
        return fragment;
    }

    public static OkCancelTextDialog newInstance(OkCancelDialogListener listener, int messageResId) {
        // Passes an empty prefill and no title.
        return newInstance(listener, messageResId, (String) null, "");
    }

    /**
     * Leaves defaultText null, so the field starts as laid out; passing 0 for either label drops
     * the field and both buttons.
     */
    public static OkCancelTextDialog newInstance(OkCancelDialogListener listener, int messageResId, String title, int positiveButtonResId, int negativeButtonResId) {
        OkCancelTextDialog fragment = new OkCancelTextDialog();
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

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(
                UserInterfaceHelper.fromDpToPx(getActivity(), 16),
                UserInterfaceHelper.fromDpToPx(getActivity(), 20),
                UserInterfaceHelper.fromDpToPx(getActivity(), 16),
                UserInterfaceHelper.fromDpToPx(getActivity(), 20)
        );

        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_simple_edit_text, null);

        // Captured by the OK lambda below, so the text is read at the moment of the tap.
        EditText editText = contentView.findViewById(R.id.text);
        if (this.defaultText != null && !this.defaultText.isEmpty()) {
            editText.setText(this.defaultText);
        }

        // Build the dialog and set up the button click handlers
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(title);

        // Both IDs must be non-zero. For example, positive alert_ok with negative 0 yields an
        // alert with only the title and message, and no field or buttons.
        if (positiveButtonResId != 0 && negativeButtonResId != 0) {
            builder.setPositiveButton(positiveButtonResId, (dialogInterface, i) -> {
                        if (listener != null) {
                            // The listener receives the dialog and the text as typed, including an
                            // empty string when nothing was entered.
                            listener.onOkPressed(OkCancelTextDialog.this, editText.getText().toString());
                        }
                    })
                    .setNegativeButton(negativeButtonResId, (dialogInterface, i) -> {
                        if (listener != null) {
                            listener.onCancelPressed(OkCancelTextDialog.this);
                        }
                    })
                    .setView(contentView);
        }

        // A message ID of 0 means no message line at all.
        if (messageResId != 0) {
            builder.setMessage(messageResId);
        }

        return builder.create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Committed with state loss allowed, so showing the dialog late does not throw.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }


    public interface OkCancelDialogListener {
        void onOkPressed(OkCancelTextDialog dialog, String text);

        void onCancelPressed(OkCancelTextDialog dialog);
    }
}
