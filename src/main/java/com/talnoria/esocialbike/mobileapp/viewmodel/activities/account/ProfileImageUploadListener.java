/*
 * Handles the reply to a profile image upload for ProfileActivity. On success it reads the new URL
 * from the JSON reply, refreshes Picasso's cache, stores the decoded URL on the user singleton,
 * redraws the image and runs the activity's refresh listener if one is set. On failure it shows a
 * toast and puts back the user's temporary old image URL.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.account;

import android.widget.Toast;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

class ProfileImageUploadListener implements VolleyResponseListener {

    final ProfileActivity activity;

    ProfileImageUploadListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponseSuccess(String type, String result) {
        // The second argument is the one parsed as JSON; a malformed body or a missing "url" key
        // is only recorded in Crashlytics, leaving the user and the screen unchanged.
        try {
            JSONObject object = new JSONObject(result);
            // The timestamp makes each upload's URL distinct, so Picasso, which caches by URL,
            // cannot return the previous picture for the new address.
            String imageUrl = object.getString("url") + "?time=" + System.currentTimeMillis();
            if (activity.lastProfileImage != null) {
                Picasso.with(activity).invalidate(activity.lastProfileImage);
            }
            Picasso.with(activity.getApplicationContext()).load(imageUrl).fetch();
            UserSingleton.get().getUser().setUrlProfileImage(URLDecoder.decode(imageUrl));
            activity.setUpProfileImage();
            if (activity.refreshListener != null) {
                activity.refreshListener.onRefresh();
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onResponseError(String error, int type) {
        //Reverting user img to the previous one because something went wrong
        if (type == 413) {
            // A type of 413 gets the image-specific message; every other type gets the generic
            // server error.
            AppHelpers.showToast(R.string.set_profile_image_error, Toast.LENGTH_SHORT);
        } else {
            AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
        }
        UserSingleton.get().getUser().setUrlProfileImage(UserSingleton.get().getUser().getTemporaryOldProfileImage());
    }

    @Override
    public void onResponseParsed(String type, Object result) { }
}
