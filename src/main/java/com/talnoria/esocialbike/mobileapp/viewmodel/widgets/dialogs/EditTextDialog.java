/*
 * Shows a bottom-anchored, full-window sheet with a title, one text field and confirm and cancel
 * buttons, and reports either the typed text or a cancel to an EditTextDialogListener. Callers
 * create it with newInstance, set an optional title, hint and starting text through the chained
 * with* methods, then call show. onCreateDialog builds the views and wires the buttons, and the
 * show listener copies the stored strings into those views once the window appears. The keyboard
 * is raised at once and again 200 ms later, when the field takes focus and the window switches
 * from panning to resizing.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talnoria.esocialbike.mobileapp.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class EditTextDialog
        extends AppDialog<EditTextDialog.EditTextDialogListener> {

    public static final String TAG = EditTextDialog.class.getSimpleName();
    private EditTextDialogListener listener;

    private EditText input;
    private Button confirmButton;
    private FloatingActionButton cancelButton;

    private TextView titleView;

    /**
     * These three strings are read only when the dialog is shown, so the with* setters must run
     * before show; a null or empty value leaves the layout's own text in place.
     */
    private String placeholder;
    private String title;
    private String defaultValue;

    public static EditTextDialog newInstance(EditTextDialogListener listener) {
        final EditTextDialog dialog = new EditTextDialog();

        dialog.listener = listener;
        dialog.setCancelable(true);


        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_field, null);

        Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);

        titleView = dialogLayout.findViewById(R.id.dialog_edit_title);

        input = dialogLayout.findViewById(R.id.dialog_edit_field);
        cancelButton = dialogLayout.findViewById(R.id.cancel_button);
        confirmButton = dialogLayout.findViewById(R.id.confirm_button);

        cancelButton.setOnClickListener(cancelClickListener);
        confirmButton.setOnClickListener(confirmClickListener);


        dialog.setContentView(dialogLayout);
        // -1 is MATCH_PARENT for both width and height, so the window covers the whole screen.
        dialog.getWindow().setLayout(-1, -1);
        // Panning keeps the field visible while the keyboard first opens; the delayed step in the
        // show listener replaces it with resizing.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        dialog.setOnShowListener(showListener);


        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // commitAllowingStateLoss lets show run even after the host has saved its state, where a
        // plain commit would throw; the dialog is then not kept if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    View.OnClickListener cancelClickListener = v -> {
        if (listener != null) {
            listener.onCancel();
        }
        dismiss();
    };

    View.OnClickListener confirmClickListener = v -> {
        if (listener != null) {
            // The text is passed exactly as typed, including an empty string; in both buttons the
            // callback runs before dismiss.
            listener.onConfirm(input.getText().toString());
        }
        dismiss();
    };

    DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
            if (defaultValue != null && !defaultValue.isEmpty()) {
                input.setText(defaultValue);
            }

            if (title != null && !title.isEmpty()) {
                titleView.setText(title);
            }
            if (placeholder != null && !placeholder.isEmpty()) {
                input.setHint(placeholder);
            }
            // A flag of 1 is InputMethodManager.SHOW_IMPLICIT.
            imm.showSoftInput(input, 1);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // getDialog returns null if the fragment was dismissed during the 200 ms wait,
                    // and the runnable then does nothing.
                    Dialog shown = getDialog();
                    if (shown == null) {
                        return;
                    }
                    input.requestFocus();
                    // Puts the cursor after any prefilled value, so typing appends to it rather
                    // than inserting before it.
                    input.setSelection(input.getText().length());
                    imm.showSoftInput(input, 1);
                    shown.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }, 200);


        }

    };

    public EditTextDialog withDefaultValue(String value) {
        this.defaultValue = value;
        return this;
    }

    public EditTextDialog withPlaceholder(String value) {
        this.placeholder = value;
        return this;
    }

    public EditTextDialog withTitle(String title) {
        this.title = title;
        return this;
    }


    public interface EditTextDialogListener {
        public void onConfirm(String result);

        public void onCancel();
    }

}
