/*
 * Handles the two actions of the code confirmation dialog shown while completing account
 * information: checking a typed code and asking for a new one. Both actions first test
 * connectivity, then send a request through UserLogic using the trimmed text of the fragment's
 * email field, and react in the Volley callbacks. A confirmed code dismisses the dialog, clears
 * the fragment's Facebook flag and resubmits its form. A resend reopens the dialog or reports that
 * the user already exists.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.account;

import app.text.AppHelpers;

import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.UserLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ConfirmCodeDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class CompleteInformationConfirmListener implements ConfirmCodeDialog.ConfirmCodeDialogListener {

    /**
     * Fragment whose email field, Facebook flag and form submission both actions use.
     */
    final CompleteInformationActivityFragment fragment;

    CompleteInformationConfirmListener(CompleteInformationActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm(String code, ConfirmCodeDialog dialog) {
        // When offline, no request is sent and only a toast appears, so the dialog stays open for
        // another try.
        if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            UserLogic userLogic = new UserLogic();
            userLogic.verifyConfirm(fragment.emailInput.getText().toString().trim(), code, new VolleyResponseListener() {
                @Override
                public void onResponseSuccess(String url, String response) {
                    try {
                        final JSONObject jsonObject = new JSONObject(response);
                        // A missing "status" key counts the same as false, so the code is rejected
                        // and the dialog stays open for another attempt.
                        if (!jsonObject.has("status") ||
                                !jsonObject.getBoolean("status")) {
                            Toast.makeText(ApplicationSingleton.getApplication(), R.string.verification_code_error, Toast.LENGTH_SHORT).show();
                        } else {
                            // State loss is allowed because the reply arrives asynchronously and
                            // may land after the host has saved its state, where a plain dismiss
                            // would throw.
                            dialog.dismissAllowingStateLoss();
                            fragment.isFacebook = false;
                            fragment.submitForm();
                        }
                    } catch (JSONException e) {
                        // An unparseable reply is only logged: no message appears and the dialog
                        // remains open.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponseError(String url, int errorCode) {
                    // Every HTTP failure of the check shows the same generic server error,
                    // whatever errorCode is.
                    AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
                }

                @Override
                public void onResponseParsed(String url, Object o) {
                    //Nothing
                }
            });
        } else {
            AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onSendAgain() {
        if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            UserLogic userLogic = new UserLogic();
            // Requests a new code for the same address, using the email registration type.
            userLogic.verify(fragment.emailInput.getText().toString().trim(), UserLogic.RegistrationType.EMAIL, new VolleyResponseListener() {
                @Override
                public void onResponseSuccess(String url, String response) {
                    // The fragment may have been detached while the request was in flight, so the
                    // dialog is reopened only while it is still added.
                    if (fragment.isAdded())
                        CompleteInformationActivityFragment.showConfirmCodeDialog(fragment);
                }

                @Override
                public void onResponseError(String url, int errorCode) {
                    switch (errorCode){
                        // HTTP 412 from this call means the user already exists and is shown in a
                        // dialog rather than a toast. Every other code falls back to the generic
                        // server error.
                        case HttpURLConnection.HTTP_PRECON_FAILED:
                            if (fragment.isAdded()) {
                                ErrorDialog.newInstance(R.string.register_error_user_exists, fragment.getString(R.string.alert_title_error))
                                        .show(((BaseActivity) fragment.getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
                            }
                            break;
                        default:
                            AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
                            break;
                    }
                }

                @Override
                public void onResponseParsed(String url, Object o) {
                    //Nothing
                }
            });
        } else {
            AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
        }
    }
}
