/*
 * Each row opens a settings dialog built from the signed-in user's display name and profile image.
 * The Facebook row first checks that a Facebook link exists. Its Disconnect only ends the Facebook
 * session. Twitter's Disconnect sends a profile update with Twitter turned off, after a network
 * check, and reports only failures. Nothing on this screen is redrawn after either disconnect.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings;

import android.os.Bundle;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.UpdateUserDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.FBSettingsDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.TWSettingsDialog;

/**
 * The social accounts linked to the user: Facebook and Twitter. Each row shows the linked account
 * in its settings dialog, from which it can be disconnected.
 */
public class AccountSettingsActivity extends BaseActivity {

    /**
     * Fragment tags under which the two dialogs are shown in the support fragment manager.
     */
    private static final String TAG_FB_SETTINGS_DIALOG = "FB_SETTINGS_DIALOG";
    private static final String TAG_TW_SETTINGS_DIALOG = "TW_SETTINGS_DIALOG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_settings);
        addToolbar(getString(R.string.account_settings_title), true);

        // Both handlers read the current user at the moment of the tap, not when the screen was
        // created.
        findViewById(R.id.account_settings_facebook).setOnClickListener(v -> showFacebookAccount());
        findViewById(R.id.account_settings_twitter).setOnClickListener(v -> showTwitterAccount());
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return null;
    }

    /**
     * Shows the linked Facebook profile; Disconnect is offered while the Facebook session is the
     * user's own, and ends it.
     */
    private void showFacebookAccount() {
        User user = UserSingleton.get().getUser();
        // A missing user or a missing Facebook link gives the same toast, and no dialog is opened.
        if (user == null || !FacebookManager.getInstance().userIsConnectedWithFacebook()) {
            Toast.makeText(this, R.string.facebook_no_profile_linked, Toast.LENGTH_SHORT).show();
            return;
        }
        // Being connected decides whether the dialog opens, while the separate logged-in check is
        // only passed to the dialog as its third argument.
        FBSettingsDialog.newInstance(user.getUsernameToShow(), user.getUrlProfileImage(),
                FacebookManager.getInstance().userIsLoggedWithFacebook(),
                new FBSettingsDialog.FbSettingsDialogListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onDisconnect() {
                        // Only the Facebook session is ended here; the user object and the rows
                        // are left as they are.
                        FacebookManager.getInstance().logOut();
                    }
                }).show(getSupportFragmentManager(), TAG_FB_SETTINGS_DIALOG);
    }

    /**
     * Shows the account used for Twitter sharing; Disconnect turns Twitter sharing off on the
     * profile.
     */
    private void showTwitterAccount() {
        User user = UserSingleton.get().getUser();
        // With no user the tap does nothing and shows no message.
        if (user == null) {
            return;
        }
        TWSettingsDialog.newInstance(user.getUsernameToShow(), user.getUrlProfileImage(),
                new TWSettingsDialog.TWSettingsDialogListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onDisconnect() {
                        // Uses the user captured when the dialog was opened, even if the singleton
                        // changed meanwhile.
                        disableTwitter(user);
                    }
                }).show(getSupportFragmentManager(), TAG_TW_SETTINGS_DIALOG);
    }

    private void disableTwitter(User user) {
        if (!ConnectionHelper.isConnected(this)) {
            // Offline, the shared no-network dialog is shown and no request is sent.
            noNet.show();
            return;
        }
        UpdateUserDTO updateUserDTO = new UpdateUserDTO(user.getUserId(), user.getApiKey());
        // The Facebook id is copied from the current user so that the update keeps it alongside
        // the disabled Twitter flag.
        updateUserDTO.setFbId(user.getFbId());
        updateUserDTO.setTwitterEnabled(false);
        new PersonalPageLogic().updateProfile(updateUserDTO, false, new VolleyResponseListener() {
            @Override
            public void onResponseError(String tag, int error) {
                // A failed update only shows a toast; the dialog has already closed and nothing is
                // retried.
                Toast.makeText(AccountSettingsActivity.this, R.string.alert_server_error, Toast.LENGTH_SHORT).show();
            }

            // Success is silent: neither the response nor the local user is used here.
            @Override
            public void onResponseSuccess(String tag, String response) {
            }

            @Override
            public void onResponseParsed(String tag, Object response) {
            }
        });
    }
}
