/*
 * Shows one TermsConsentFragment whose confirm button calls onConfirm with the two marketing
 * choices. onConfirm sends a profile update, and a success callback from that request starts
 * acceptPolicyVersion, so the policy version is recorded only after the flags are stored. A
 * main-thread Handler then decides whether the screen finishes. Every failure leaves the screen
 * open so the user can confirm again.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.LoginLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.UpdateUserDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.TermsConsentFragment;

/**
 * Asks for the consent to terms and privacy policy (and the two optional marketing flags). On
 * confirm the flags are saved on the profile, the accepted policy version is recorded, and the
 * screen returns RESULT_OK. Extra EXTRA_FOR_UPDATE (from the app info screen) shows the stored
 * choices with the required ones already accepted.
 */
public class TermsConsentActivity extends SingleFragmentActivity implements TermsConsentFragment.TermsConsentFragmentListener {

    public static final String EXTRA_FOR_UPDATE = "EXTRA_FOR_UPDATE";

    @Override
    protected Fragment createFragment(int index) {
        // The index is ignored, and the update flag defaults to false, so a plain launch shows the
        // first-time consent form.
        return TermsConsentFragment.newInstance(getIntent().getBooleanExtra(EXTRA_FOR_UPDATE, false));
    }

    @Override
    protected String getFragmentTag(int index) {
        return TermsConsentFragment.TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar becomes the action bar inside super.onCreate, so the title has to be set
        // after that call.
        setToolbarTitle(getString(R.string.terms_and_conditions));
        // Shifts content_frame down by marginTop_fragment_container; this relies on the base
        // layout placing it in a RelativeLayout.
        putFragmentContainerUnderToolbar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        // No dispatch listener is supplied for this screen.
        return null;
    }

    @Override
    public void onConfirm(boolean choice1, boolean choice2) {
        User user = UserSingleton.get().getUser();
        // With no logged-in user the confirmation is dropped silently and the screen stays as it
        // is.
        if (user == null) {
            return;
        }
        // The connection is checked first, so no request is built or sent while offline.
        if (!ConnectionHelper.isConnected(this)) {
            noNet.show();
            return;
        }
        // The user id and API key identify the user, and the Facebook id is carried along. Only
        // the two privacy flags are set as new values.
        UpdateUserDTO updateUserDTO = new UpdateUserDTO(user.getUserId(), user.getApiKey());
        updateUserDTO.setFbId(user.getFbId());
        updateUserDTO.setPrivacyPolicyFlag1(choice1);
        updateUserDTO.setPrivacyPolicyFlag2(choice2);
        new PersonalPageLogic().updateProfile(updateUserDTO, false, new VolleyResponseListener() {
            @Override
            public void onResponseParsed(String tag, Object response) {
                // Both success callbacks lead to the same next step, so the version request
                // follows the profile update whichever form the response takes.
                acceptPolicyVersion();
            }

            @Override
            public void onResponseSuccess(String tag, String response) {
                acceptPolicyVersion();
            }

            @Override
            public void onResponseError(String tag, int error) {
                // A failed profile update shows a toast and skips the policy step, so the version
                // is not recorded.
                Toast.makeText(TermsConsentActivity.this, R.string.alert_server_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Records the accepted policy version; the screen closes with RESULT_OK once it is stored
     * (message 3), and stays open on a server error (2) or without connection (503).
     */
    private void acceptPolicyVersion() {
        // The Handler is bound to the main looper, so setResult, finish and the toasts run on the
        // UI thread whichever thread sends the message.
        new LoginLogic().updatePrivacyPolicyVersion(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 3:
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 503:
                        noNet.show();
                        break;
                    // Any other code, including 2, falls through to the generic server-error
                    // toast.
                    default:
                        Toast.makeText(TermsConsentActivity.this, R.string.alert_server_error, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }
}
