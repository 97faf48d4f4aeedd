/*
 * Bottom-anchored full-screen sheet for editing the current bike's nickname, pre-filled from
 * UserSingleton. The send_again button hands the typed text and the dialog to the listener, then
 * dismisses; the action_send button only dismisses. show commits while allowing state loss, and
 * the show listener brings up the keyboard and moves the cursor to the end.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class EditNicknameDialog extends AppDialog<EditNicknameDialog.EditNicknameDialogListener> {

    public static final String TAG = EditNicknameDialog.class.getSimpleName();

    private EditNicknameDialogListener listener;
    private EditText nicknameEdit;

    /**
     * The listener is kept in a field, not in arguments. It may be null, in which case confirming
     * only dismisses.
     */
    public static EditNicknameDialog newInstance(EditNicknameDialogListener listener) {
        final EditNicknameDialog fragment = new EditNicknameDialog();
        fragment.listener = listener;
        fragment.setCancelable(true);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View contentView = (View) getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_nickname, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        nicknameEdit = (EditText) contentView.findViewById(R.id.bike_nickname_edittext);
        // Requires UserSingleton to have a current bike when the dialog is created.
        nicknameEdit.setText(UserSingleton.get().getCurrentBike().getNickname());
        final FloatingActionButton sendButton = (FloatingActionButton) contentView.findViewById(R.id.action_send);
        final Button sendAgainButton = (Button) contentView.findViewById(R.id.send_again);
        // This button closes the dialog without calling the listener.
        sendButton.setOnClickListener(view -> dismiss());
        sendAgainButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onConfirm(nicknameEdit.getText().toString(), this);
            }
            dismiss();
        });

        dialog.setContentView(contentView);
        // The window fills the screen with its content at the bottom. At first the keyboard pans
        // the view; the show listener later switches this to resize.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setOnShowListener(showListener);
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Asks for the keyboard once right away and again after 200 ms, once focus and the cursor are
     * in place; the delayed step also switches soft input to resize. The fragment must still be
     * attached, with its dialog present, when the delay ends.
     */
    DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {

        @Override
        public void onShow(DialogInterface dialog) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
            imm.showSoftInput(nicknameEdit, InputMethodManager.SHOW_IMPLICIT);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    nicknameEdit.requestFocus();
                    nicknameEdit.setSelection(nicknameEdit.getText().length());
                    imm.showSoftInput(nicknameEdit, InputMethodManager.SHOW_IMPLICIT);
                    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }, 200);
        }
    };

    /**
     * onConfirm receives the raw edit text, which may be empty, together with the dialog itself.
     */
    public interface EditNicknameDialogListener {

        void onConfirm(String nickname, EditNicknameDialog dialog);

    }
}
