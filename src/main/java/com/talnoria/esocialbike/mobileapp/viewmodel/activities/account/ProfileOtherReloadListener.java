/*
 * Reacts to a server call made from ProfileOtherActivity by reloading the profile of its
 * profileUserId on success and showing a short server-error toast on failure; parsed results and
 * both success arguments go unused.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.account;

import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;

class ProfileOtherReloadListener implements VolleyResponseListener {

    final ProfileOtherActivity activity;

    ProfileOtherReloadListener(ProfileOtherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponseSuccess(String result, String type) {
        activity.loadProfile(activity.profileUserId);
    }

    @Override
    public void onResponseError(String error, int type) {
        // The error text and type are not read, so every failure shows the same message.
        Toast.makeText(activity, activity.getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onResponseParsed(String type, Object result) { }
}
