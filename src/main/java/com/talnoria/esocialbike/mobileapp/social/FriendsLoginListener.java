/*
 * Continues getFriendList after it had to log in again for the user_friends permission. Once
 * FacebookLoginCallback's profile request reports success, it checks the new token's permissions
 * and either requests the friend list or reports failure. Every failure, whether a cancellation, a
 * login error or a still-missing permission, reaches the friends listener as FB_ID_ERROR.
 */
package com.talnoria.esocialbike.mobileapp.social;

import com.talnoria.esocialbike.mobileapp.model.dto.account.LoginFacebookRequest;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;

class FriendsLoginListener implements FacebookManager.FacebookManagerLoginListener {

    //region Fields
    final FacebookManager manager;
    final FacebookManager.FacebookManagerUserFriendsListener friendsListener;
    //endregion

    //region Constructors
    FriendsLoginListener(final FacebookManager manager,
                         final FacebookManager.FacebookManagerUserFriendsListener friendsListener) {
        this.manager = manager;
        this.friendsListener = friendsListener;
    }
    //endregion

    //region FacebookManagerLoginListener
    @Override
    public void onFacebookLoginSuccess(final LoginFacebookRequest loginFacebookRequest) {
        // The user may decline user_friends in the login dialog, so the permission is checked
        // again on the refreshed token before friends are requested.
        if (AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends")) {
            GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(),
                    new FriendsListCallback(manager, friendsListener)).executeAsync();
        } else {
            friendsListener.onFacebookFriendListError(FacebookManager.FB_ID_ERROR);
        }
    }

    @Override
    public void onFacebookLoginCanceled() {
        friendsListener.onFacebookFriendListError(FacebookManager.FB_ID_ERROR);
    }

    @Override
    public void onFacebookLoginError(final String error) {
        // If login failed we cannot give more support to this.
        friendsListener.onFacebookFriendListError(FacebookManager.FB_ID_ERROR);
    }
    //endregion
}
