/*
 * Reacts to a server call made from ProfileOtherActivity: success reloads the profile for the
 * activity's profileUserId, failure shows a short server-error toast, and parsed results are
 * ignored; neither argument of the success callback is read.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.account;

import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;

class ProfileOtherLoadListener implements VolleyResponseListener{

    final ProfileOtherActivity activity;

    ProfileOtherLoadListener(ProfileOtherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponseSuccess(String result, String type) { activity.loadProfile(activity.profileUserId); }


    @Override
    public void onResponseError(String error, int type) {
        // Nothing is retried here; the toast is the only reaction to the error.
        Toast.makeText(activity, activity.getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponseParsed(String type, Object result) { }
}
