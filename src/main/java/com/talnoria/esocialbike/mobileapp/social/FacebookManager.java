/*
 * Wraps the Facebook SDK as a lazily created singleton: with() must run before getInstance(),
 * which otherwise throws. SDK results are routed through the application's CallbackManager into
 * FacebookLoginCallback, FriendsLoginListener, FriendsListCallback and ShareCallback, and reach
 * callers through the listener interfaces at the bottom. getFriendList, publish and share first
 * require a current access token and then a token that belongs to the stored user
 * (userIsLoggedWithFacebook). getFriendList and publish then check their permission and, if it is
 * missing, log in again and continue from the login listener. allowedOpenGraph is the only mutable
 * state, written by FacebookLoginCallback and setUserAllowedOpenGraph.
 */
package com.talnoria.esocialbike.mobileapp.social;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.dto.account.LoginFacebookRequest;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.Sharer;
import com.facebook.share.internal.OpenGraphJSONUtility;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.widget.ShareDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {

    /**
     * Error code used when the current token belongs to a different Facebook id than the stored
     * user, or when the friend-list re-login fails or still lacks user_friends.
     */
    public static final String FB_ID_ERROR = "FB_ID_ERROR";
    /**
     * Constant passed to FacebookManagerShareListener.onFacebookShareSuccess by ShareCallback.
     */
    public static final String SHARE_SUCCESS = "SUCCESS";

    /**
     * Facebook manager static instance.
     */
    private static FacebookManager instance = null;

    /**
     * The read permissions required for the App.
     */
    private final String[] readPermissions = {"public_profile", "user_friends", "user_birthday", "email"};

    /**
     * The publish permissions required for the App.
     */
    final String[] publishPermissions = {"publish_actions"};

    /**
     * To know if the user has accepted the permissions for ACTIONS (OpenGraph).
     */
    boolean allowedOpenGraph;

    /**
     * Private constructor.
     */
    private FacebookManager() {
    }

    /**
     * Initializes the Facebook manager singleton instance.
     *
     * @param context the application context.
     */
    public static void with(Context context) {
        // Calls after the first keep the existing instance; the context argument is not stored.
        if (instance == null) {
            instance = new FacebookManager();
        }
    }

    /**
     * Returns the Facebook manager instance.
     *
     * @return the singleton Facebook manager instance.
     */
    public static FacebookManager getInstance() {
        if (instance == null) {
            // ExceptionInInitializerError is an Error, so a catch of Exception around this call
            // will not intercept it.
            throw new ExceptionInInitializerError("Facebook Manager should be initialized first.");
        }
        return instance;
    }

    /**
     * Returns the Facebook Id of the current session.
     *
     * @return the Facebook id if there is an active session, null otherwise.
     */
    public static String getSessionFBUserId() {
        return AccessToken.getCurrentAccessToken() == null
                ? null
                : AccessToken.getCurrentAccessToken().getUserId();
    }

    /**
     * Builds and executes a GraphRequest to get the user profile information.
     */
    public static void doMeRequest(final FacebookManagerLoginListener callback) {

        // redirect(false) makes the Graph API return picture metadata with data.url instead of an
        // image redirect, and as(picture) names that object picture, which parseLoginRequest
        // reads.
        Bundle parameters = AppHelpers.createBundle("fields", "name,first_name,last_name," +
                "gender,birthday,email,age_range," +
                "picture.type(large).redirect(false).as(picture)");

        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {

                // A null object is reported as GENERIC_ERROR, as is any JSONException from
                // parsing, such as a missing id or picture key.
                if (object != null) {
                    try {
                        LoginFacebookRequest loginFacebookRequest = parseLoginRequest(object);
                        callback.onFacebookLoginSuccess(loginFacebookRequest);
                    } catch (JSONException e) {
                        TalnoriaLogger.logError(FacebookManager.class.getSimpleName(), "Failed parsing JSON", e);
                        callback.onFacebookLoginError("GENERIC_ERROR");
                    }
                } else {
                    callback.onFacebookLoginError("GENERIC_ERROR");
                }
            }
        });

        request.setParameters(parameters);
        // Returns immediately; the listener is called later from onCompleted.
        request.executeAsync();
    }

    /**
     * Builds the login request from the Facebook profile JSON.
     */
    static LoginFacebookRequest parseLoginRequest(final JSONObject object) throws JSONException {
        LoginFacebookRequest request = new LoginFacebookRequest();
        // The app field is the app_name resource lowercased with the default locale.
        request.setApp(ApplicationSingleton.getApplication().getString(R.string.app_name).toLowerCase());
        request.setName(object.optString("first_name", null));
        request.setSurname(object.optString("last_name", null));
        // id is the only required key: getString throws when it is absent, while first_name and
        // last_name fall back to null and email is read without a null fallback.
        request.setFbId(object.getString("id"));
        request.setLanguage(Locale.getDefault().getLanguage());
        request.setEmail(object.optString("email"));

        // The birthday is set only when the key exists and is non-empty; text that does not parse
        // leaves the birthday null instead of failing the whole request.
        if (object.has("birthday") && object.get("birthday") != null && !"".equals(object.getString("birthday"))) {
            // The birthday is parsed as MM/dd/yyyy
            DateFormat birthdayFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
            try {
                request.setBirthday(FormatUtils.formatServerDate(birthdayFormat.parse(object.optString("birthday", null))));
            } catch (ParseException e) {
                request.setBirthday(null);
            }
        }

        // getJSONObject("picture") throws when the key is missing, which fails the request; only
        // data and url are optional.
        if (object.getJSONObject("picture").has("data")
                && object.getJSONObject("picture").getJSONObject("data").has("url")) {
            String pictureUrl = object.getJSONObject("picture").getJSONObject("data").getString("url");
            try {
                // URLEncoder applies form encoding, so characters such as slashes and colons end
                // up percent-escaped; if encoding fails the image URL is left unset.
                request.setProfileImageUrl(URLEncoder.encode(pictureUrl, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return request;
    }

    /**
     * Posts an OpenGraph action with a single string property to the given graph path.
     */
    private void publishOpenGraphAction(final String graphPath, final String value, final String key,
                                        final FacebookManagerPublishListener listener) {
        // The action carries one string property, key mapped to value, and is converted to JSON
        // before being posted to graphPath.
        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder().putString(key, value).build();
        try {
            JSONObject actionJson = OpenGraphJSONUtility.toJSONObject(action, null);
            // A completed request without a response error is reported as success. A response
            // error or a JSON conversion failure reports "GENERIC_ERROR".
            GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), graphPath, actionJson, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    if (response.getError() != null) {
                        listener.onFacebookPublishError("GENERIC_ERROR");
                        return;
                    }
                    listener.onFacebookPublishSuccess();
                }
            }).executeAsync();
        } catch (JSONException e) {
            // Reached when the action cannot be converted to JSON; no request is sent in that
            // case.
            listener.onFacebookPublishError("GENERIC_ERROR");
        }
    }

    /**
     * Retrieves the Facebook ids of the user's friends, asking for the missing permission if needed.
     */
    public void getFriendList(Activity activity, @NonNull FacebookManagerUserFriendsListener listener) {
        // With no current access token the method returns without calling the listener.
        if (AccessToken.getCurrentAccessToken() != null) {
            if (userIsLoggedWithFacebook()) {
                // When user_friends was not granted, a read-permission login starts and
                // FriendsLoginListener finishes the request after it succeeds.
                if (AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends")) {
                    GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new FriendsListCallback(this, listener))
                            .executeAsync();
                } else {
                    login(activity, new FriendsLoginListener(this, listener));
                }
            } else {
                listener.onFacebookFriendListError(FB_ID_ERROR);
            }
        }
    }

    public boolean isUserAllowedOpenGraph() {
        // False until a successful login or setUserAllowedOpenGraph sets it; logOut does not reset
        // it.
        return allowedOpenGraph;
    }

    public void logOut() {
        LoginManager.getInstance().logOut();
    }

    public void login(LoginButton button, FacebookManagerLoginListener listener) {
        // The button performs the login itself when tapped; results reach FacebookLoginCallback
        // only through the application's CallbackManager, which must receive the activity result.
        button.setReadPermissions(readPermissions);
        button.registerCallback(ApplicationSingleton.getApplication().getCallbackManager(), new FacebookLoginCallback(this, listener));
    }

    public void loginWithPublishPermissions(Activity activity, FacebookManagerLoginListener listener) {
        // The callback is registered before the login starts so that this login's result is
        // delivered to this listener.
        LoginManager.getInstance()
                .registerCallback(ApplicationSingleton.getApplication().getCallbackManager(), new FacebookLoginCallback(this, listener));
        LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList(publishPermissions));
    }

    /**
     * Publishes an OpenGraph action, asking for the publish permissions first if they are missing.
     */
    public void publish(Activity activity, final String graphPath, final String value, final String key,
                        final FacebookManagerPublishListener listener) {
        if (AccessToken.getCurrentAccessToken() != null) {
            if (userIsLoggedWithFacebook()) {
                // Only publish_actions is checked; without it a publish-permission login runs
                // first and the post is retried from its success callback.
                if (AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
                    publishOpenGraphAction(graphPath, value, key, listener);
                } else {
                    loginWithPublishPermissions(activity, new FacebookManagerLoginListener() {
                        @Override
                        public void onFacebookLoginSuccess(LoginFacebookRequest request) {
                            // Runs after FacebookLoginCallback's profile request succeeds; the
                            // permission is checked again because the user may have declined it in
                            // the dialog.
                            if (AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
                                publishOpenGraphAction(graphPath, value, key, listener);
                            } else {
                                listener.onFacebookPublishError("GENERIC_ERROR");
                            }
                        }

                        @Override
                        public void onFacebookLoginCanceled() {
                            // Cancellation and login errors both collapse to GENERIC_ERROR, so the
                            // publish listener cannot tell them apart.
                            listener.onFacebookPublishError("GENERIC_ERROR");
                        }

                        @Override
                        public void onFacebookLoginError(String error) {
                            listener.onFacebookPublishError("GENERIC_ERROR");
                        }
                    });
                }
            } else {
                listener.onFacebookPublishError(FB_ID_ERROR);
            }
        }
    }

    public void setUserAllowedOpenGraph(boolean allowed) {
        allowedOpenGraph = allowed;
    }

    public void share(Activity activity, ShareLinkContent content, FacebookManagerShareListener listener) {
        if (AccessToken.getCurrentAccessToken() != null) {
            if (userIsLoggedWithFacebook()) {
                // The dialog callback is registered before show so the outcome reaches
                // ShareCallback; link sharing makes no permission check.
                FacebookDialogBase<ShareContent<?, ?>, Sharer.Result> shareDialog = new ShareDialog(activity);
                shareDialog.registerCallback(ApplicationSingleton.getApplication().getCallbackManager(), new ShareCallback(this, listener));
                shareDialog.show(content);
            } else {
                listener.onFacebookShareError(FB_ID_ERROR);
            }
        }
    }

    public boolean userIsConnectedWithFacebook() {
        // Looks only at the stored user: true when it has an fbId other than the literal "fbId";
        // it does not consult the SDK token, unlike userIsLoggedWithFacebook.
        return UserSingleton.get().getUser() != null
                && UserSingleton.get().getUser().getFbId() != null
                && !UserSingleton.get().getUser().getFbId().equals("fbId");
    }

    public boolean userIsLoggedWithFacebook() {
        // True only when the token's user id equals the stored user's fbId; for example token id
        // 123 with stored fbId 456 gives false, which the action methods report as FB_ID_ERROR.
        return AccessToken.getCurrentAccessToken() != null
                && AccessToken.getCurrentAccessToken().getUserId().equals(UserSingleton.get().getUser().getFbId());
    }

    public void login(Activity activity, FacebookManagerLoginListener listener) {
        LoginManager.getInstance()
                .registerCallback(ApplicationSingleton.getApplication().getCallbackManager(), new FacebookLoginCallback(this, listener));
        // Asks for all four read permissions; the result takes the same FacebookLoginCallback path
        // as the other logins.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(readPermissions));
    }

    public interface FacebookManagerPublishListener {
        /**
         * The error passed is either GENERIC_ERROR or FB_ID_ERROR.
         */
        void onFacebookPublishError(String error);

        void onFacebookPublishSuccess();
    }

    public interface FacebookManagerShareListener {
        void onFacebookShareCanceled();

        void onFacebookShareError(String error);

        /**
         * result is always SHARE_SUCCESS when called through ShareCallback.
         */
        void onFacebookShareSuccess(String result);
    }

    public interface FacebookManagerUserFriendsListener {
        /**
         * error is always FB_ID_ERROR in the flows of this package.
         */
        void onFacebookFriendListError(String error);

        void onFacebookFriendListSuccess(List<String> friendIds);
    }

    public interface FacebookManagerLoginListener {
        void onFacebookLoginCanceled();

        /**
         * error is either GENERIC_ERROR from the profile request or the SDK exception text from
         * FacebookLoginCallback.
         */
        void onFacebookLoginError(String error);

        void onFacebookLoginSuccess(LoginFacebookRequest request);
    }
}
