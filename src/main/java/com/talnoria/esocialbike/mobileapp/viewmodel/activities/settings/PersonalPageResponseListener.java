/*
 * Receives the outcome of the personal page request sent from NewSettingsActivity.onResume. All
 * three callbacks have empty bodies, so success, parsing and errors lead to no further action.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;

class PersonalPageResponseListener implements VolleyResponseListener {

    final NewSettingsActivity activity;

    PersonalPageResponseListener(NewSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponseSuccess(String requestName, String response) {

    }

    @Override
    public void onResponseParsed(String requestName, Object parsedObject) {

    }

    @Override
    public void onResponseError(String requestName, int error) {

    }
}
