/*
 * Shows a full-screen, bottom-anchored sheet confirming a saved route. Its finish button and a
 * cancel both report FINISH with both share flags false to the listener passed to newInstance.
 * When shown through the three-argument show, it marks the given Wizard's confirmation dialog as
 * open, and onDismiss clears that flag again. Both show overloads add the fragment with
 * commitAllowingStateLoss.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.viewmodel.wizard.Wizard;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ShareRouteConfirmationDialog extends AppDialog<ShareRouteConfirmationDialog.OnFinishButtonClickedListener> {
    public static final String TAG = ShareRouteConfirmationDialog.class.getSimpleName();

    private Wizard wizard;
    /**
     * Kept apart from AppDialog's listener and set only by newInstance, so each use checks it for
     * null.
     */
    private OnFinishButtonClickedListener listener;

    public static ShareRouteConfirmationDialog newInstance(OnFinishButtonClickedListener listener) {
        ShareRouteConfirmationDialog fragment = new ShareRouteConfirmationDialog();
        fragment.listener = listener;
        fragment.setCancelable(true);
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            // A back press or outside touch is reported exactly like the finish button.
            listener.onFinishButtonClicked(this, DismissAction.FINISH, false, false);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(
                R.layout.route_navigation_success_save_dialog, null);

        Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);

        ((FloatingActionButton) dialogView.findViewById(R.id.action_finish)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onFinishButtonClicked(ShareRouteConfirmationDialog.this, DismissAction.FINISH, false, false);
                }
            }
        });

        TextView message = (TextView) dialogView.findViewById(R.id.dialog_description);
        // Renders the two strings into the description view with the medium and light font
        // resources; the three false flags are passed to UserInterfaceHelper as given.
        UserInterfaceHelper.mediumAndLightFontFamily(
                getActivity(),
                getString(R.string.save_route_dialog_description_great_job),
                getString(R.string.save_route_dialog_description_keep_up),
                R.string.font_path_medium,
                R.string.font_path_light,
                message,
                false,
                false,
                false);

        dialog.setContentView(dialogView);
        // MATCH_PARENT on both axes makes the sheet fill the window; ADJUST_PAN pans the content
        // instead of resizing it when the keyboard opens.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (wizard != null) {
            // Undoes the flag set by the three-argument show; a dialog shown with the two-argument
            // show has no wizard and skips this.
            wizard.setConfirmationDialogOpen(false);
        }
        super.onDismiss(dialog);
    }

    public void show(FragmentManager manager, String tag, Wizard wizard) {
        // The fragment transaction is only queued here, and the wizard is stored afterwards,
        // before the dialog can be dismissed.
        this.show(manager, tag);
        this.wizard = wizard;
        wizard.setConfirmationDialogOpen(true);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Allows showing after the host has saved its state, at the cost that the added fragment
        // may be lost if that state is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Only FINISH is sent from this class.
     */
    public enum DismissAction {
        SHARE,
        FINISH
    }

    public interface OnFinishButtonClickedListener {
        void onFinishButtonClicked(ShareRouteConfirmationDialog view, DismissAction action, boolean shareOnFb, boolean shareOnTw);

        void showAllowTwitterError();
    }
}
