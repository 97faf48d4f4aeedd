/*
 * Handles the outcome of a Facebook login started from an AddBikeConfirmationDialog. On success it
 * checks whether the session's Facebook id matches the stored user's. On a match it activates the
 * given view; on a mismatch it deactivates the view, shows an error dialog and logs the session
 * out. Errors and cancellations are only logged.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.view.View;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.dto.account.LoginFacebookRequest;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;

class AddBikeFacebookLoginListener implements FacebookManager.FacebookManagerLoginListener {

    final AddBikeConfirmationDialog dialog;
    final View view;

    AddBikeFacebookLoginListener(AddBikeConfirmationDialog dialog, View view) {
        this.dialog = dialog;
        this.view = view;
    }


    @Override
    public void onFacebookLoginSuccess(LoginFacebookRequest loginFacebookRequest) {
        // The check, the view change and the dialog all run on the dialog activity's UI thread, so
        // this callback may arrive on any thread.
        dialog.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Compared ignoring case; a null stored Facebook id never matches.
                if (FacebookManager.getSessionFBUserId() != null && FacebookManager.getSessionFBUserId()
                        .equalsIgnoreCase(UserSingleton.get().getUser().getFbId())) {
                    view.setActivated(true);
                } else {
                    view.setActivated(false);
                    ErrorDialog.newInstance(R.string.facebook_different_user, dialog.getString(R.string.alert_title), new ErrorDialog.ErrorDialogListener() {
                        @Override
                        public void onDismiss(ErrorDialog fragment) {}
                    }).show(dialog.getFragmentManager(), ErrorDialog.TAG);

                    // Logging out drops the other account's session so it does not stay active.
                    FacebookManager.getInstance().logOut();
                }
            }
        });
    }

    @Override
    public void onFacebookLoginError(String error) {
        TalnoriaLogger.logDebug(AddBikeConfirmationDialog.TAG, "onFacebookLoginError()");
    }

    @Override
    public void onFacebookLoginCanceled() {
        TalnoriaLogger.logDebug(AddBikeConfirmationDialog.TAG, "onCancel()");
    }
}
