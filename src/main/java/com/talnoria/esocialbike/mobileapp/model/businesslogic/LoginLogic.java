package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.text.AppHelpers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.daos.UserDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.LoginESocialBikeResponse;
import com.talnoria.esocialbike.mobileapp.model.dto.account.LoginFacebookRequest;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login with e-mail or Facebook, and the privacy policy the user has to accept.
 * <p>
 * A login answers the listener with onResponseSuccess(tag, "0") once the user is stored in
 * UserSingleton and in the login preferences. A login the server refuses (HTTP 4xx, or a reply
 * without profile) answers onResponseSuccess(tag, code) with a code other than "0". Only a
 * failure to reach the server (no connection, no answer, HTTP 5xx) is an onResponseError.
 */
public class LoginLogic extends BaseLogic {

    /**
     * Code sent through onResponseSuccess when the login worked.
     */
    private static final int LOGIN_OK = 0;
    /**
     * Code sent through onResponseSuccess when the reply carries no usable profile.
     */
    private static final int LOGIN_REFUSED = 1;

    private static LoginLogic instance;

    public static LoginLogic get() {
        if (instance == null) {
            instance = new LoginLogic();
        }
        return instance;
    }

    /**
     * Logs in with e-mail and password.
     */
    public void login(final String email, final String password, final VolleyResponseListener listener) {
        final String tag = "user_login";
        String url = getServerPath() + ApplicationSingleton.getApplication().getPath(tag);

        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            body.put("password", password);
            body.put("app", ApplicationSingleton.getApplication().getString(R.string.app_name).toLowerCase());
            body.put("language", Locale.getDefault().getLanguage());
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, tag, GENERIC_ERROR);
            return;
        }

        sendLogin(tag, url, body, email, new LoginStorer() {
            @Override
            public void store(User user) {
                user.setPassword(password);
                if (user.getEmail() == null) {
                    user.setEmail(email);
                }
            }
        }, RegisterLogic.EB_REGISTRATION, listener);
    }

    /**
     * Logs in with a Facebook account; the request is sent as it is built by the caller.
     */
    public void loginWithFacebook(final LoginFacebookRequest request, final VolleyResponseListener listener) {
        final String tag = "user_loginFb";
        String url = getServerPath() + ApplicationSingleton.getApplication().getPath(tag);

        final JSONObject body;
        try {
            body = new JSONObject(new Gson().toJson(request));
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, tag, GENERIC_ERROR);
            return;
        }
        final String fbId = body.optString("fbId", null);

        sendLogin(tag, url, body, fbId, new LoginStorer() {
            @Override
            public void store(User user) {
                if (user.getFbId() == null) {
                    user.setFbId(fbId);
                }
            }
        }, RegisterLogic.FB_REGISTRATION, listener);
    }

    /**
     * Asks which privacy policy version the current user still has to accept. The listener gets
     * onResponseSuccess with "" when there is nothing to accept, or with the reply text otherwise.
     */
    public void getPrivacyPolicy(final VolleyResponseListener listener) {
        final String tag = "loginPrivacy_policy";
        String url = getServerPath() + ApplicationSingleton.getApplication().getPath(tag);
        User user = UserSingleton.get().getUser();

        JSONObject params = new JSONObject();
        try {
            params.put("userId", user.getUserId());
            params.put("language", Locale.getDefault().getLanguage());
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, tag, GENERIC_ERROR);
            return;
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_GET,
                url, params, true, user.getApiKey(), user.getUserId(), user.getUserId(), socialRequestPriorityHigh,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), replyHandler(tag, listener));
    }

    /**
     * Gets the privacy policy text (HTML) shown in the settings. The listener gets the text through
     * onResponseSuccess under the tag "loginGet_privacy_policy"; 503 means no connection.
     */
    public void getPrivacyPolicySettings(final VolleyResponseListener listener) {
        final String tag = "loginGet_privacy_policy";
        String url = getServerPath() + ApplicationSingleton.getApplication().getPath(tag);
        User user = UserSingleton.get().getUser();

        JSONObject params = new JSONObject();
        try {
            params.put("language", Locale.getDefault().getLanguage());
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, tag, GENERIC_ERROR);
            return;
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_GET,
                url, params, user != null,
                user != null ? user.getApiKey() : null, user != null ? user.getUserId() : null,
                Locale.getDefault().getLanguage(), socialRequestPriorityNormal,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), replyHandler(tag, listener));
    }

    /**
     * Records that the current user accepted the current privacy policy. The handler gets what 3
     * when the server accepted it, 2 on a server error and 503 without connection.
     */
    public void updatePrivacyPolicyVersion(final Handler handler) {
        String url = getServerPath() + ApplicationSingleton.getApplication().getPath("loginUpdate_privacy_version");
        User user = UserSingleton.get().getUser();

        JSONObject body = new JSONObject();
        try {
            body.put("userId", user.getUserId());
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            handler.sendEmptyMessage(SERVER_ERROR);
            return;
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_POST,
                url, body, true, user.getApiKey(), user.getUserId(), user.getUserId(), socialRequestPriorityHigh,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (Integer.valueOf(CONNECTION_FAILED).equals(msg.obj)) {
                            handler.sendEmptyMessage(CONNECTION_FAILED);
                        } else if (msg.what != RESPONSE_RECEIVED || msg.obj instanceof Integer) {
                            handler.sendEmptyMessage(SERVER_ERROR);
                        } else {
                            handler.sendEmptyMessage(RESPONSE_RECEIVED_EMPTY);
                        }
                    }
                });
    }

    /**
     * Ties the crash reports to the logged user.
     */
    public void updateUserIdentity(String userId, String name, String email) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setUserId(userId != null ? userId : "");
        crashlytics.setCustomKey("name", name != null ? name : "");
        crashlytics.setCustomKey("email", email != null ? email : "");
    }

    //----------------------------------------------------------------------------------------------
    //    PRIVATE
    //----------------------------------------------------------------------------------------------

    /**
     * Completes the user of a login reply with what only the application knows.
     */
    private interface LoginStorer {
        void store(User user);
    }

    private void sendLogin(final String tag, String url, JSONObject body, String cacheSuffix, final LoginStorer storer,
                           final String loginType, final VolleyResponseListener listener) {
        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_POST,
                url, body, false, null, null, cacheSuffix, socialRequestPriorityHigh,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what != RESPONSE_RECEIVED) {
                            listener.onResponseError(tag, msg.what);
                        } else if (msg.obj instanceof Integer) {
                            int status = (Integer) msg.obj;
                            // The server refused the credentials: the caller goes back to login.
                            // A server failure is reported as an error, so a stored user may go on
                            // offline.
                            if (status < INTERNAL_SERVER_ERROR) {
                                listener.onResponseSuccess(tag, String.valueOf(status));
                            } else {
                                listener.onResponseError(tag, status);
                            }
                        } else {
                            handleLoginResponse(tag, (String) msg.obj, storer, loginType, listener);
                        }
                    }
                });
    }

    private void handleLoginResponse(String tag, String json, LoginStorer storer, String loginType,
                                     VolleyResponseListener listener) {
        LoginESocialBikeResponse response = null;
        try {
            // Profile dates are server dates (yyyy-MM-dd).
            response = new GsonBuilder().setDateFormat("yyyy-MM-dd").create().fromJson(json, LoginESocialBikeResponse.class);
        } catch (JsonParseException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        if (response == null || response.getUser() == null || response.getApiKey() == null) {
            listener.onResponseSuccess(tag, String.valueOf(LOGIN_REFUSED));
            return;
        }

        User user = response.getUser();
        user.setApiKey(response.getApiKey());
        storer.store(user);

        UserSingleton.get().setUser(user);
        UserSingleton.get().setLoginType(loginType);
        new UserDAO().setLoginInfo(user, loginType);

        updateUserIdentity(user.getUserId(), user.getUsernameToShow(), user.getEmail());

        listener.onResponseSuccess(tag, String.valueOf(LOGIN_OK));
    }
}
