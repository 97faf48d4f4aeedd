/*
 * Receives the SDK login result for every login path of FacebookManager and turns it into
 * FacebookManagerLoginListener calls. On success it never calls the listener directly: it starts
 * FacebookManager.doMeRequest, so the listener's success or error arrives only after the profile
 * request finishes. It then sets manager.allowedOpenGraph to whether all publishPermissions are
 * among the recently granted ones; for example, a read-permission login grants no publish_actions,
 * so the flag becomes false even if it was true before.
 */
package com.talnoria.esocialbike.mobileapp.social;

import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.Arrays;

class FacebookLoginCallback implements FacebookCallback<LoginResult> {

    //region Fields
    final FacebookManager manager;
    final FacebookManager.FacebookManagerLoginListener listener;
    //endregion

    //region Constructors
    FacebookLoginCallback(final FacebookManager manager,
                          final FacebookManager.FacebookManagerLoginListener listener) {
        this.manager = manager;
        this.listener = listener;
    }
    //endregion

    //region FacebookCallback<LoginResult>
    @Override
    public void onSuccess(LoginResult loginResult) {

        // Get the user info.
        FacebookManager.doMeRequest(listener);

        // Remember whether all the publish permissions were granted
        manager.allowedOpenGraph = loginResult.getRecentlyGrantedPermissions().containsAll(Arrays.asList(manager.publishPermissions));
    }

    @Override
    public void onCancel() {
        // Logged under FacebookManager's tag rather than this class's.
        TalnoriaLogger.logError(FacebookManager.class.getSimpleName(), "onCancel");
        listener.onFacebookLoginCanceled();
    }

    @Override
    public void onError(FacebookException exception) {
        TalnoriaLogger.logError(FacebookManager.class.getSimpleName(), exception.toString());
        // The exception's text is forwarded as the error, unlike the publish and share paths,
        // which report GENERIC_ERROR.
        listener.onFacebookLoginError(exception.toString());
    }
    //endregion
}
