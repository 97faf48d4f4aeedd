/*
 * Reacts to a Facebook login on the edit profile screen. The Facebook profile is requested only
 * when the session's Facebook user ID matches the current user's stored ID, ignoring case;
 * otherwise the app logs out of Facebook. Cancel and error are ignored.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.account;

import com.talnoria.esocialbike.mobileapp.model.dto.account.LoginFacebookRequest;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;

class EditProfileFacebookSessionListener implements FacebookManager.FacebookManagerLoginListener{

    final EditProfileFragment fragment;

    EditProfileFacebookSessionListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFacebookLoginCanceled() {

    }

    @Override
    public void onFacebookLoginError(String errorMessage) {

    }


    @Override
    public void onFacebookLoginSuccess(LoginFacebookRequest result) {
        // An absent session ID also leads to logout, so one account's profile is not loaded into
        // another.
        if ((FacebookManager.getSessionFBUserId() != null) && UserSingleton.get()
                .getUser().getFbId().equalsIgnoreCase(FacebookManager.getSessionFBUserId())) {
            EditProfileFragment.requestFacebookMe(fragment);
        } else {
            FacebookManager.getInstance().logOut();
        }
    }
}
