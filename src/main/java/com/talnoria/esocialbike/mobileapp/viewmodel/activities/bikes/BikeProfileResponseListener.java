/*
 * Turns a bike-profile server reply into an extra on a prepared intent and starts that intent from
 * the bike details activity. The owner builds the listener with the activity and the intent, then
 * hands it to a request. A parsed reply is deserialized with Gson into a BikeProfileResponse and
 * stored under "bikeProfileResponse" before the intent starts. An error only shows a short
 * server-error toast, and nothing is started.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import app.text.AppHelpers;

import android.content.Intent;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.services.rest.response.BikeProfileResponse;
import com.google.gson.Gson;

/**
 * Bike profile response listener.
 */
/* default visibility */ class BikeProfileResponseListener implements VolleyResponseListener {

    final BikeDetailsActivity activity;
    final Intent intent;

    /**
     * Default constructor.
     *
     * @param activity The list activity.
     * @param intent   The intent to update.
     */
    /* default visibility */ BikeProfileResponseListener(final BikeDetailsActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onResponseError(String TAG, int error) {
        AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
    }

    @Override
    public void onResponseParsed(String TAG, Object response) {
        Gson gson = new Gson();
        // The parsed response is cast to String, so the request must deliver raw JSON text here;
        // any other object type throws ClassCastException.
        BikeProfileResponse bikeProfile = gson.fromJson((String)response, BikeProfileResponse.class);

        intent.putExtra("bikeProfileResponse", bikeProfile);
        activity.startActivity(intent);
    }

    @Override
    public void onResponseSuccess(String TAG, String response) {

    }
}
