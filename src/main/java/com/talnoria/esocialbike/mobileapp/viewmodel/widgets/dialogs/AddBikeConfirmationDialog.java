/*
 * Full-width bottom sheet confirming that a bike was added. It shows the current bike's image,
 * brand and name from UserSingleton, offers a Facebook share toggle, and reports the user's choice
 * through OnFinishButtonClickedListener. newInstance stores the listener and activity. Showing
 * with a Wizard adds the fragment and marks the wizard's confirmation dialog as open, and
 * onDismiss clears that mark. The finish button reports SHARE with the Facebook toggle state,
 * while cancelling reports FINISH with nothing shared.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import app.text.AppHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.wizard.Wizard;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

public class AddBikeConfirmationDialog extends AppDialog<AddBikeConfirmationDialog.OnFinishButtonClickedListener> {

    public static final String TAG = AddBikeConfirmationDialog.class.getSimpleName();

    //--------------------------------------------------------------------------------
    // Public enumerators
    //--------------------------------------------------------------------------------
    Activity activity;
    /**
     * Set only by the three-argument show; it stays null when the dialog is shown through the
     * plain show.
     */
    private Wizard wizard;

    public enum DismissAction {
        SHARE,
        FINISH
    }

    //--------------------------------------------------------------------------------
    // Public interfaces
    //--------------------------------------------------------------------------------
    public interface OnFinishButtonClickedListener {
        void onFinishButtonClicked(AddBikeConfirmationDialog alert, DismissAction action,
                                   boolean facebookShared, boolean twitterShared);
        void showAllowTwitterError();
    }

    /**
     * Set through newInstance; every callback checks it for null before use.
     */
    private OnFinishButtonClickedListener listener;

    //--------------------------------------------------------------------------------
    // Public methods
    //--------------------------------------------------------------------------------
    public static AddBikeConfirmationDialog newInstance(OnFinishButtonClickedListener listener,
                                                        Activity conext) {
        AddBikeConfirmationDialog suggestionsPromptFragment = new AddBikeConfirmationDialog();
        suggestionsPromptFragment.listener = listener;
        suggestionsPromptFragment.activity = conext;
        suggestionsPromptFragment.setCancelable(true);
        return suggestionsPromptFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog){
        super.onCancel(dialog);
        if (this.listener != null) {
            // Back or an outside touch counts as finishing without sharing, so both share flags
            // are false.
            this.listener.onFinishButtonClicked(this, DismissAction.FINISH, false, false);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //Init view
        View view = getActivity().getLayoutInflater().inflate(R.layout.add_bike_success_connection_dialog, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);

        // Wire up controls
        final ImageButton btnShareFb = view.findViewById(R.id.buttonShareFacebook);
        // Starts deactivated; the activated state is the on/off record of the Facebook share
        // choice.
        btnShareFb.setActivated(false);
        if (!FacebookManager.getInstance().userIsConnectedWithFacebook()) {
            // Clearing focusable marks the not-connected case. The check further down relies on it
            // to keep this toast handler instead of the toggle handler.
            btnShareFb.setFocusable(false);
            btnShareFb.setOnClickListener(v -> Toast.makeText(v.getContext(), getString(R.string.facebook_no_profile_linked), Toast.LENGTH_SHORT).show());
        }

        final ImageButton btnShareESB = view.findViewById(R.id.buttonShareESB);
        // The in-app share only shows a notice and is not a toggle.
        btnShareESB.setOnClickListener(v -> Toast.makeText(activity, R.string.esb_share_always_on, Toast.LENGTH_SHORT).show());

        final ImageView bikeImage = view.findViewById(R.id.bikeImage);
        final TextView bikeModelName = view.findViewById(R.id.bikeModelName);

        FloatingActionButton actionCreate = view.findViewById(R.id.action_finish);
        actionCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Facebook sharing is reported only when the button is both enabled and
                    // activated; Twitter sharing is always reported as false here.
                    listener.onFinishButtonClicked(AddBikeConfirmationDialog.this, DismissAction.SHARE, btnShareFb.isEnabled() && btnShareFb.isActivated(), false);
                }
            }
        });

        /**  Load bicycle image   */
        if (UserSingleton.get().getCurrentBike() != null) {
            // Builds the image request from the app's bikeGetImage path, with the bike's getImg()
            // value as the image query parameter. The placeholder is shown while loading and if
            // loading fails.
            String imgPath = AppHelpers.append(AppHelpers.buildAppPath(new StringBuilder(), "bikeGetImage"), "?image=")
                    .append(UserSingleton.get().getCurrentBike().getImg()).toString();
            Picasso.with(getActivity())
                    .load(Uri.parse(imgPath))
                    .placeholder(R.drawable.esb_addbike_placeholder)
                    .error(R.drawable.esb_addbike_placeholder)
                    .into(bikeImage);
        }

        if (UserSingleton.get().getCurrentBike()!=null) {
            // The label reads as brand, a dash, then the display name.
            bikeModelName.setText(UserSingleton.get().getCurrentBike().getBrandEntity().getName() + " - " + UserSingleton.get().getCurrentBike().getDisplayName());
        }

        // Only a focusable button, meaning one not blocked above, gets the toggle behaviour, which
        // replaces any earlier click listener.
        if (btnShareFb.isFocusable()) {
            btnShareFb.setOnClickListener(v -> {
                // Demo accounts see an error dialog and the toggle does not change; the cast
                // assumes the host is a BaseActivity.
                if(UserSingleton.get().getUser() != null && UserSingleton.get().getUser().isDemoAccount() && getActivity() != null) {
                    ErrorDialog errorDialog = ErrorDialog.newInstance(R.string.demo_account_alert);
                    errorDialog.show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
                } else if (!v.isActivated()) {
                    if (!FacebookManager.getInstance().userIsLoggedWithFacebook()){
                        // Inside this lambda, this is the dialog itself. The login listener
                        // receives the dialog and the button, and the button is not activated
                        // here.
                        FacebookManager.getInstance().login(activity, new AddBikeFacebookLoginListener(this, v));
                    } else v.setActivated(true);
                } else {
                    // Only reached when the button is activated, so this always switches sharing
                    // off.
                    v.setActivated(!v.isActivated()); // Icon selected?
                }
            });
        }

        dialog.setContentView(view);
        // The window fills the screen and anchors to the bottom; ADJUST_PAN shifts the window
        // instead of resizing it when the keyboard opens.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (wizard != null) {
            wizard.setConfirmationDialogOpen(false);
        }
        super.onDismiss(dialog);
    }

    public void show(FragmentManager fragmentManager, String tag, Wizard wizard) {
        show(fragmentManager, tag);
        this.wizard = wizard;
        if (this.wizard != null) {
            // Flags the wizard as having its confirmation open; onDismiss resets the flag, so the
            // two must stay paired.
            this.wizard.setConfirmationDialogOpen(true);
        }
    }

    //--------------------------------------------------------------------------------
    // Extended Instantiation Methods
    //--------------------------------------------------------------------------------
    @Override
    public void show(FragmentManager manager, String tag) {
        // Commits with commitAllowingStateLoss so showing works even after the host has saved its
        // state; the dialog may then be lost on restore rather than throwing.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
