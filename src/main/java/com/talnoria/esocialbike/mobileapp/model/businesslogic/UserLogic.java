package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.text.AppHelpers;

import android.os.Handler;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.account.LoginSaveImageRequest;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User account requests: push token, e-mail verification, follow requests and profile image.
 * Listener callbacks carry the path key as tag; errors carry the HTTP status, 503 without
 * connection or 2 when the server did not answer.
 */
public class UserLogic extends BaseLogic {

    /**
     * Kind of account whose e-mail is verified.
     */
    public enum RegistrationType {
        EMAIL
    }

    /**
     * Accepts (approve true) or refuses the follow request that requesterUserId sent to the
     * current user.
     */
    public void followApproval(String requesterUserId, boolean approve, final VolleyResponseListener listener) {
        final String tag = "user_follow_approval";
        User user = UserSingleton.get().getUser();

        JSONObject body = new JSONObject();
        try {
            body.put("userId", user.getUserId());
            body.put("userIdToApprove", requesterUserId);
            body.put("approve", approve);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, tag, GENERIC_ERROR);
            return;
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_POST,
                getServerPath() + ApplicationSingleton.getApplication().getPath(tag), body, true,
                user.getApiKey(), user.getUserId(), user.getUserId(), socialRequestPriorityNormal,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), replyHandler(tag, listener));
    }

    /**
     * Registers the push (FCM) token of this device for the current user. Nothing is sent while no
     * user is logged in. The handler gets what 0 when stored, 2 on a server error and 503 without
     * connection.
     */
    public void setPushToken(String token, final Handler handler) {
        User user = UserSingleton.get().getUser();
        if (user == null || user.getUserId() == null) {
            return;
        }

        JSONObject body = new JSONObject();
        try {
            body.put("userId", user.getUserId());
            body.put("token", token);
            body.put("os", "Android");
        } catch (JSONException e) {
            handler.sendEmptyMessage(SERVER_ERROR);
            return;
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_POST,
                getServerPath() + ApplicationSingleton.getApplication().getPath("pushSetToken"), body, true,
                user.getApiKey(), user.getUserId(), user.getUserId(), socialRequestPriorityLow,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), statusHandler(handler));
    }

    /**
     * Asks the server to send a verification code to the e-mail address.
     */
    public void verify(String email, RegistrationType registrationType, final VolleyResponseListener listener) {
        verify(email, registrationType, false, listener);
    }

    /**
     * Asks the server to send a verification code to the e-mail address; facebook tells that the
     * address completes a Facebook account. HTTP 412 means the address belongs to another user.
     */
    public void verify(String email, RegistrationType registrationType, boolean facebook,
                       final VolleyResponseListener listener) {
        final String tag = "user_verify";

        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            body.put("registrationType", registrationType.name());
            body.put("facebook", facebook);
            body.put("language", Locale.getDefault().getLanguage());
            body.put("app", ApplicationSingleton.getApplication().getString(R.string.app_name).toLowerCase());
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, tag, GENERIC_ERROR);
            return;
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_POST,
                getServerPath() + ApplicationSingleton.getApplication().getPath(tag), body, false,
                null, null, email, socialRequestPriorityHigh,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), replyHandler(tag, listener));
    }

    /**
     * Checks the verification code received by e-mail. The reply {"status": true|false} reaches
     * the listener as text.
     */
    public void verifyConfirm(String email, String code, final VolleyResponseListener listener) {
        final String tag = "user_verify_confirm";

        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            body.put("verificationCode", code);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, tag, GENERIC_ERROR);
            return;
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_POST,
                getServerPath() + ApplicationSingleton.getApplication().getPath(tag), body, false,
                null, null, email, socialRequestPriorityHigh,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), replyHandler(tag, listener));
    }

    /**
     * Sets the profile image of the current user: either the image itself (Base64 JPEG) or, when
     * image is null, the address of a social network picture. The reply {"url": ...} reaches the
     * listener as text; HTTP 413 means the image is too large.
     */
    public static void setImageProfile(String image, String imageUrl, final VolleyResponseListener listener) {
        final String tag = "loginSaveImage";
        User user = UserSingleton.get().getUser();

        LoginSaveImageRequest request = new LoginSaveImageRequest();
        request.setUserId(user.getUserId());
        request.setImage(image != null ? image : imageUrl);
        request.setSocialMedia(image == null);
        postAsCurrentUser(tag, request, listener, replyHandler(tag, listener));
    }

    /**
     * Gets the address of a user's profile image. The reply {"url": ...} reaches the listener as
     * text.
     */
    public static void getProfileImage(String userId, final VolleyResponseListener listener) {
        final String tag = "userGetShareImage";
        User user = UserSingleton.get().getUser();

        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            params.put("requestUserId", user.getUserId());
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, tag, GENERIC_ERROR);
            return;
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_GET,
                getServerPath() + ApplicationSingleton.getApplication().getPath(tag), params, true,
                user.getApiKey(), user.getUserId(), userId, socialRequestPriorityNormal,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), replyHandler(tag, listener));
    }
}
