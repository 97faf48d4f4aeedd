/*
 * Shows a share sheet with three buttons. The Facebook button toggles on and off when the user is
 * logged in with Facebook and otherwise only shows a toast. The ESB button shows a toast, and the
 * finish button reports SHARE with the Facebook choice to the listener. A cancel reports FINISH
 * with no sharing, while tapping the outside view just dismisses. Every dismissal clears the
 * Wizard's confirmation flag, if a wizard was given to show, and calls onDismissDialog.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.wizard.Wizard;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class SimpleShareDialog extends AppDialog<SimpleShareDialog.OnFinishButtonClickedListener> {
    public static final String TAG = SimpleShareDialog.class.getSimpleName();

    private Wizard wizard;
    private OnFinishButtonClickedListener listener;

    public static SimpleShareDialog newInstance(OnFinishButtonClickedListener listener) {
        SimpleShareDialog fragment = new SimpleShareDialog();
        fragment.listener = listener;
        fragment.setCancelable(true);
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onFinishButtonClicked(this, DismissAction.FINISH, false, false);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(
                R.layout.simple_share_dialog, null);

        Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);

        ImageButton facebookButton = (ImageButton) dialogView.findViewById(R.id.buttonShareFacebook);
        // The activated state holds the share choice and starts off, so finishing without a tap
        // shares nowhere.
        facebookButton.setActivated(false);
        // Without a Facebook login, the button loses focusability and gets a toast listener; the
        // focusability check further down decides whether the toggle replaces it.
        if (!FacebookManager.getInstance().userIsLoggedWithFacebook()) {
            facebookButton.setFocusable(false);
            facebookButton.setOnClickListener((view)-> Toast.makeText(view.getContext(),
                    getString(R.string.facebook_no_profile_linked),
                    Toast.LENGTH_SHORT)
                    .show());
        }
        ImageButton esbButton = (ImageButton) dialogView.findViewById(R.id.buttonShareESB);
        // ESB has no toggle; a tap only shows a message.
        esbButton.setOnClickListener((view)->{
            Toast.makeText(getActivity(), R.string.esb_share_always_on, Toast.LENGTH_SHORT).show();
        });

        ((FloatingActionButton) dialogView.findViewById(R.id.action_finish)).setOnClickListener(view -> {
            if (listener != null) {
                // shareOnFb is true only when the button is enabled and toggled on, and shareOnTw
                // is always false; e.g. logged in and tapped once gives SHARE, true, false.
                listener.onFinishButtonClicked(this, DismissAction.SHARE,
                        facebookButton.isEnabled() && facebookButton.isActivated(),
                        false);
            }
        });

        // Runs after the login check, so a logged-in user's button, still focusable, gets the
        // toggle, while a logged-out user's keeps the toast.
        if (facebookButton.isFocusable()) {
            facebookButton.setOnClickListener((view) -> view.setActivated(!view.isActivated()));
        }

        ((FrameLayout) dialogView.findViewById(R.id.outside_view)).setOnClickListener((view) -> {
            // Dismisses rather than cancels, so onCancel and its FINISH report are skipped, but
            // onDismiss still runs.
            dismissAllowingStateLoss();
        });

        dialog.setContentView(dialogView);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (wizard != null) {
            wizard.setConfirmationDialogOpen(false);
        }
        if (listener != null) {
            // Runs on every dismissal, whichever path closed the sheet.
            listener.onDismissDialog();
        }
        super.onDismiss(dialog);
    }

    public void show(FragmentManager manager, String tag, Wizard wizard) {
        this.show(manager, tag);
        this.wizard = wizard;
        // The flag is set after the transaction is queued, so onDismiss can later clear it.
        wizard.setConfirmationDialogOpen(true);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Allows showing after the host has saved its state, at the cost that the fragment may be
        // lost on restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * FINISH comes from a cancel, SHARE from the finish button.
     */
    public enum DismissAction {
        SHARE,
        FINISH
    }

    public interface OnFinishButtonClickedListener {
        void onFinishButtonClicked(SimpleShareDialog view, DismissAction action, boolean shareOnFb, boolean shareOnTw);
        void onDismissDialog();
        void showAllowTwitterError();
    }
}
