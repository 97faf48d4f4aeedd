/*
 * Shows a non-cancelable, full-screen sheet with a title, a description, a close icon and a
 * confirm button, each of which forwards to a listener. The text and listener are set by
 * newInstance and used when onCreateDialog builds the view. Neither click handler dismisses the
 * dialog itself. show commits the fragment with state loss allowed.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talnoria.esocialbike.mobileapp.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class OkCancelCustomDialog extends AppDialog<OkCancelCustomDialog.OkCancelCustomDialogListener> {

    public static final String TAG = OkCancelCustomDialog.class.getSimpleName();
    private OkCancelCustomDialogListener listener;
    private String title;
    private String description;

    public static OkCancelCustomDialog newInstance(OkCancelCustomDialogListener listener, String title, String description) {
        OkCancelCustomDialog fragment = new OkCancelCustomDialog();
        // Because the sheet is not cancelable, the back button does not close it, and only the two
        // callbacks react to the user.
        fragment.setCancelable(false);
        fragment.title = title;
        fragment.description = description;
        fragment.listener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_ok_cancel_custom, null);

        final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);

        TextView tvTitle = contentView.findViewById(R.id.info_title);
        tvTitle.setText(title);

        TextView tvDescription = contentView.findViewById(R.id.info_text_description);
        tvDescription.setText(description);

        ImageView ivCancel = contentView.findViewById(R.id.dialog_action_close);
        // Both handlers call the listener directly, so newInstance must receive a non-null one.
        ivCancel.setOnClickListener(v -> listener.onCancelPressed());

        FloatingActionButton buttonConfirm = contentView.findViewById(R.id.dialog_action_confirm);
        buttonConfirm.setOnClickListener(view -> listener.onConfirmPressed());

        mBottomSheetDialog.setContentView(contentView);
        // The window fills the screen and is pinned to the bottom, and it pans rather than resizes
        // for the soft keyboard.
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mBottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        return mBottomSheetDialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the fragment through a transaction committed with commitAllowingStateLoss, so
        // showing it after the host has saved state does not throw.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }


    public interface OkCancelCustomDialogListener {
        void onConfirmPressed();

        void onCancelPressed();
    }
}
