/*
 * Full-width bottom sheet where the user types a confirmation code, with a send button and a
 * send-again button, both routed to ConfirmCodeDialogListener. The send button hands over the
 * typed text and this dialog, leaving the dialog open so the listener can decide when to dismiss
 * it. Send-again notifies the listener and then closes the dialog itself. Showing goes through a
 * transaction committed with state loss allowed.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talnoria.esocialbike.mobileapp.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ConfirmCodeDialog extends AppDialog<ConfirmCodeDialog.ConfirmCodeDialogListener> {

    public static final String TAG = ConfirmCodeDialog.class.getSimpleName();

    //--------------------------------------------------------------------------------
    // Public interfaces
    //--------------------------------------------------------------------------------
    public interface ConfirmCodeDialogListener {
        void onSendAgain();
        void onConfirm(String code, ConfirmCodeDialog dialog);
    }

    /**
     * Set in newInstance; each button checks it for null, so without a listener send does nothing.
     */
    private ConfirmCodeDialogListener listener;

    //--------------------------------------------------------------------------------
    // Public methods
    //--------------------------------------------------------------------------------
    public static ConfirmCodeDialog newInstance(ConfirmCodeDialogListener listener) {
        ConfirmCodeDialog suggestionsPromptFragment = new ConfirmCodeDialog();
        suggestionsPromptFragment.listener = listener;
        suggestionsPromptFragment.setCancelable(true);
        return suggestionsPromptFragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirm_code, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);

        // Wire up controls
        final TextView textCode = view.findViewById(R.id.confirm_code);
        FloatingActionButton actionSend = view.findViewById(R.id.action_send);
        Button buttonSendAgain = view.findViewById(R.id.send_again);

        actionSend.setOnClickListener(v -> {
            if(listener != null) {
                // The text is passed as typed, possibly empty; no trimming or checks happen here.
                listener.onConfirm(textCode.getText().toString(), ConfirmCodeDialog.this);
            }
        });

        buttonSendAgain.setOnClickListener(v -> {
            if(listener != null) {
                listener.onSendAgain();
            }
            // Dismisses whether or not a listener exists, after the listener has run.
            ConfirmCodeDialog.this.dismiss();
        });

        dialog.setContentView(view);
        // Fills the screen, sits at the bottom, and pans rather than resizes when the keyboard
        // appears over the code field.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        return dialog;
    }

    //--------------------------------------------------------------------------------
    // Extended methods
    //--------------------------------------------------------------------------------
    @Override
    public void show(FragmentManager manager, String tag) {
        // Commits with commitAllowingStateLoss, so calling show after the host has saved its state
        // does not throw, though the dialog can be lost on recreation.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
