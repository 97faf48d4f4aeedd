/*
 * Clears the signed-in user's profile image URL once the server confirms a reset, then has
 * ProfileActivity redraw its image and reports the change through onImageUpdated with null.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.account;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

class ProfileImageResetListener implements VolleyResponseListener{

    final ProfileActivity activity;

    ProfileImageResetListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponseSuccess(String result, String type) {
        UserSingleton.get().getUser().setUrlProfileImage("");
        activity.setUpProfileImage();
        activity.onImageUpdated(null);
    }

    @Override
    public void onResponseError(String error, int type) { }


    @Override
    public void onResponseParsed(String type, Object result) { }
}
