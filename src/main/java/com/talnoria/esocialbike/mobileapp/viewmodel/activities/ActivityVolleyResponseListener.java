/*
 * Implements the Volley response callbacks for a BaseActivity with empty bodies. Errors, raw
 * successes and parsed responses are all received and then ignored. The listener only keeps a
 * reference to the activity.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;

class ActivityVolleyResponseListener implements VolleyResponseListener {
    final BaseActivity activity;

    ActivityVolleyResponseListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponseError(String requestType, int errorCode) {

    }

    @Override
    public void onResponseSuccess(String requestType, String response) {

    }

    @Override
    public void onResponseParsed(String requestType, Object response) {

    }
}
