package com.talnoria.esocialbike.mobileapp.viewmodel.activities.account;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BaseLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.LoginLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.LoginFacebookRequest;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.util.HTTPClientUtil;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TermsConsentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.account.LoginPageOneFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.account.LoginPageTwoFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.account.RegisterFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.EditTextDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Login and registration. The welcome page offers login, registration and Facebook; login and
 * registration open their own page on top of it. After a login the user goes on like after the
 * splash auto-login: profile completion if data is missing, then the privacy policy consent if a
 * new version is pending, then the main page. A registration goes through the profile form, which
 * creates the account.
 */
public class NewLoginActivity extends BaseActivity implements LoginPageOneFragment.LoginPageOneFragmentListener,
        LoginPageTwoFragment.LoginPageTwoFragmentListener, RegisterFragment.RegisterFragmentListener {

    private static final String TAG = NewLoginActivity.class.getSimpleName();

    /**
     * Request codes: 3 privacy policy consent, 4 profile completion after a login, 5 profile
     * form of a registration.
     */
    private static final int REQUEST_TERMS_CONSENT = 3;
    private static final int REQUEST_COMPLETE_INFORMATION = 4;
    private static final int REQUEST_REGISTRATION = 5;

    private final ProgressDialog progressDialog = ProgressDialog.newInstance(R.string.please_wait);

    /**
     * Set when the account was just created, so the main page is told it comes from a
     * registration.
     */
    private boolean fromRegistration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pages carry their own toolbars, so the screen is only their container.
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.content_frame);
        setContentView(container);

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, LoginPageOneFragment.newInstance(new Bundle()), LoginPageOneFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return null;
    }

    /**
     * Shows a page over the welcome page; back returns to the welcome page.
     */
    private void showPage(Fragment page) {
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, page)
                .addToBackStack(null)
                .commit();
    }

    //region LoginPageOneFragmentListener

    @Override
    public void onLoginClicked() {
        showPage(LoginPageTwoFragment.newInstance(new Bundle()));
    }

    @Override
    public void onRegisterClicked() {
        showPage(RegisterFragment.newInstance(new Bundle()));
    }

    @Override
    public void onFacebookLoginSuccess(LoginFacebookRequest data) {
        data.setAutoLogin(false);
        showProgress();
        LoginLogic.get().loginWithFacebook(data, new LoginListener(true));
    }

    @Override
    public void onFacebookLoginError(String error) {
        ErrorDialog.newInstance(R.string.facebook_login_error, getString(R.string.alert_title_error))
                .show(getSupportFragmentManager(), ErrorDialog.TAG);
    }

    @Override
    public void onFacebookLoginCanceled() {
        Toast.makeText(this, R.string.facebook_login_cancel, Toast.LENGTH_SHORT).show();
    }

    /**
     * The welcome page opens the policy texts itself.
     */
    @Override
    public void onPrivacyPolicyClicked() {
    }
    //endregion

    //region LoginPageTwoFragmentListener

    @Override
    public void onSignInButtonClicked(String email, String password) {
        if (!ConnectionHelper.isConnected(this)) {
            noNet.show();
            return;
        }
        showProgress();
        LoginLogic.get().login(email, password, new LoginListener(false));
    }

    /**
     * Asks for the account e-mail and has the server send a new password to it.
     */
    @Override
    public void onForgotPasswordClicked() {
        EditTextDialog.newInstance(new EditTextDialog.EditTextDialogListener() {
            @Override
            public void onConfirm(String email) {
                requestPassword(email.trim());
            }

            @Override
            public void onCancel() {
            }
        }).withTitle(getString(R.string.email))
                .withPlaceholder(getString(R.string.email))
                .show(getSupportFragmentManager(), EditTextDialog.TAG);
    }

    /**
     * POST {email, app, language} to the "userRequestPassword" path, without credentials.
     */
    private void requestPassword(String email) {
        if (!FormatUtils.isValidEmail(email)) {
            ErrorDialog.newInstance(R.string.email_issue).show(getSupportFragmentManager(), ErrorDialog.TAG);
            return;
        }
        if (!ConnectionHelper.isConnected(this)) {
            noNet.show();
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            body.put("app", getString(R.string.app_name).toLowerCase());
            body.put("language", Locale.getDefault().getLanguage());
        } catch (JSONException e) {
            TalnoriaLogger.logError(TAG, "Password request body", e);
            return;
        }
        showProgress();
        VolleyRestHelper.getInstance().sendVolleyRequest(getApplicationContext(), "POST",
                mApp.getServerPath() + mApp.getPath("userRequestPassword"), body, false, null, null, email,
                BaseLogic.socialRequestPriorityNormal, true, new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        dismissProgress();
                        // An HTTP error status arrives as a number in place of the reply body.
                        if (msg.what == BaseLogic.RESPONSE_RECEIVED && !(msg.obj instanceof Integer)) {
                            Toast.makeText(NewLoginActivity.this, R.string.login_forgot_password_sent, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(NewLoginActivity.this, R.string.alert_server_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    //endregion

    //region RegisterFragmentListener

    /**
     * The account is created by the profile form, which asks for the remaining data.
     */
    @Override
    public void onRegisterClicked(String email, String password) {
        Intent intent = new Intent(this, CompleteInformationActivity.class);
        intent.putExtra(CompleteInformationActivity.EXTRA_EMAIL, email);
        intent.putExtra(CompleteInformationActivity.EXTRA_PASSWORD, password);
        startActivityForResult(intent, REQUEST_REGISTRATION);
    }
    //endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook reports its login result here.
        ApplicationSingleton.getApplication().getCallbackManager().onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_REGISTRATION:
                if (resultCode == RESULT_OK) {
                    fromRegistration = true;
                    checkPrivacyPolicy();
                }
                break;
            case REQUEST_COMPLETE_INFORMATION:
                // A completed or a cancelled form both go on through the privacy check.
                checkPrivacyPolicy();
                break;
            case REQUEST_TERMS_CONSENT:
                // Without the consent the user stays on the login screen.
                if (resultCode == RESULT_OK) {
                    goToMainPage();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Result of an e-mail or Facebook login: code "0" is a logged-in user (stored by LoginLogic),
     * anything else a refused login.
     */
    private class LoginListener implements VolleyResponseListener {

        private final boolean facebook;

        LoginListener(boolean facebook) {
            this.facebook = facebook;
        }

        @Override
        public void onResponseSuccess(String tag, String responseCode) {
            dismissProgress();
            if (String.valueOf(0).equals(responseCode)) {
                onLoggedIn(facebook);
            } else {
                ErrorDialog.newInstance(R.string.login_error_message, getString(R.string.alert_title_error))
                        .show(getSupportFragmentManager(), ErrorDialog.TAG);
            }
        }

        @Override
        public void onResponseError(String tag, int error) {
            dismissProgress();
            if (error == 503) {
                noNet.show();
            } else {
                ErrorDialog.newInstance(R.string.login_error_message, getString(R.string.alert_title_error))
                        .show(getSupportFragmentManager(), ErrorDialog.TAG);
            }
            if (facebook) {
                FacebookManager.getInstance().logOut();
            }
        }

        @Override
        public void onResponseParsed(String tag, Object response) {
        }
    }

    /**
     * A profile without name, surname, height, weight or contact e-mail is completed first.
     */
    private void onLoggedIn(boolean facebook) {
        User user = UserSingleton.get().getUser();
        boolean incomplete = user.getName() == null || user.getName().isEmpty()
                || user.getSurname() == null || user.getSurname().isEmpty()
                || user.getHeight() == null || user.getWeight() == null || user.getContactEmail() == null;
        if (!incomplete) {
            checkPrivacyPolicy();
            return;
        }

        Intent intent = new Intent(this, CompleteInformationActivity.class);
        if (user.getName() != null && !user.getName().isEmpty()) {
            intent.putExtra(CompleteInformationActivity.EXTRA_NAME, user.getName());
        }
        if (user.getSurname() != null && !user.getSurname().isEmpty()) {
            intent.putExtra(CompleteInformationActivity.EXTRA_SURNAME, user.getSurname());
        }
        if (user.getHeight() != null) {
            intent.putExtra(CompleteInformationActivity.EXTRA_HEIGHT, user.getHeight().doubleValue());
        }
        if (user.getWeight() != null) {
            intent.putExtra(CompleteInformationActivity.EXTRA_WEIGHT, user.getWeight().doubleValue());
        }
        intent.putExtra(CompleteInformationActivity.EXTRA_IS_METRIC, user.isMetric());
        if (user.getBirthday() != null) {
            intent.putExtra(CompleteInformationActivity.EXTRA_DATE_OF_BIRTH, FormatUtils.formatDate(user.getBirthday(), this));
        }
        if (user.getContactEmail() != null) {
            intent.putExtra(CompleteInformationActivity.EXTRA_EMAIL, user.getContactEmail());
        }
        intent.putExtra(CompleteInformationActivity.EXTRA_SHOULD_UPDATE_INFO, true);
        if (facebook) {
            // A Facebook account confirms its contact e-mail with a code.
            intent.putExtra(CompleteInformationActivity.EXTRA_IS_FB, true);
        }
        startActivityForResult(intent, REQUEST_COMPLETE_INFORMATION);
    }

    /**
     * A pending privacy policy version (non-empty reply) must be accepted before the main page;
     * a failed check does not stop the user.
     */
    private void checkPrivacyPolicy() {
        LoginLogic.get().getPrivacyPolicy(new VolleyResponseListener() {
            @Override
            public void onResponseSuccess(String tag, String response) {
                if ("".equals(response)) {
                    goToMainPage();
                } else {
                    startActivityForResult(new Intent(NewLoginActivity.this, TermsConsentActivity.class), REQUEST_TERMS_CONSENT);
                }
            }

            @Override
            public void onResponseError(String tag, int error) {
                goToMainPage();
            }

            @Override
            public void onResponseParsed(String tag, Object response) {
            }
        });
    }

    private void goToMainPage() {
        HTTPClientUtil.getInstance().getPersonalPageRecursive(UserSingleton.get().getUser().getUserId());
        Intent intent = new Intent(this, MainPageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (fromRegistration) {
            intent.putExtra(MainPageActivity.EXTRA_FROM_REGISTER, true);
        }
        startActivity(intent);
        finish();
    }

    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show(getSupportFragmentManager(), ProgressDialog.TAG);
        }
    }

    private void dismissProgress() {
        if (progressDialog.isAdded()) {
            progressDialog.dismissAllowingStateLoss();
        }
    }
}
