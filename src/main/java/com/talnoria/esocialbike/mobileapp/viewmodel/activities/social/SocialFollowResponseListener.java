/*
 * Handles the server's reply to a follow action for a SocialFollowActivity. On success with a
 * connection it reloads the activity's follow list from the start; offline it shows a no-network
 * toast, and on error a server-error toast.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.social;

import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

class SocialFollowResponseListener implements VolleyResponseListener {
    final SocialFollowActivity followActivity;

    SocialFollowResponseListener(SocialFollowActivity followActivity) {
        this.followActivity = followActivity;
    }

    @Override
    public void onResponseParsed(String tag, Object response) {
        return;
    }

    @Override
    public void onResponseSuccess(String tag, String result) {

        if(ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            // Setting page to 1 and loadedCount to 0 before loadFollowList(true) makes the reload
            // count from the first page again.
            followActivity.page = 1;
            followActivity.loadedCount = 0;
            followActivity.loadFollowList(true);
        } else {
            Toast.makeText(ApplicationSingleton.getApplication(), followActivity.getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onResponseError(String tag, int errorCode) {
        Toast.makeText(ApplicationSingleton.getApplication(), followActivity.getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
    }
}
