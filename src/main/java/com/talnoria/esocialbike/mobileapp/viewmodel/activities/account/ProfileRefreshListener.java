/*
 * Closes a pull-to-refresh on ProfileActivity's RefreshLayout according to the outcome of the
 * profile request. A success or a parsed result finishes the refresh as successful, and the parsed
 * path also posts OnProfileUpdatedEvent on the event bus so subscribers can pick up the new
 * profile. An error finishes it as failed after a toast.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.account;

import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.OnProfileUpdatedEvent;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

class ProfileRefreshListener implements VolleyResponseListener{

    final ProfileActivity activity;
    final RefreshLayout refreshLayout;

    ProfileRefreshListener(ProfileActivity activity, RefreshLayout refreshLayout) {
        this.activity = activity;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onResponseSuccess(String result, String type) { refreshLayout.finishRefresh(true);}

    @Override
    public void onResponseError(String error, int type) {
        // With a network present the failure is reported as missing profile data; without one the
        // user is told there is no connection.
        if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication()))
            Toast.makeText(activity, R.string.personal_page_no_data, Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(activity, R.string.alert_no_net, Toast.LENGTH_SHORT).show();
        // Each callback ends the refresh, so the indicator is not left running whichever outcome
        // arrives.
        refreshLayout.finishRefresh(false);
    }

    @Override
    public void onResponseParsed(String type, Object result) {
        refreshLayout.finishRefresh(true);
        BusManager.getInstance().post(new OnProfileUpdatedEvent());
    }
}
