/*
 * Network-result listener for the routes settings fragment: an error shows a server-error toast, a
 * parsed response refreshes the fragment's measurement unit text, and a raw success does nothing.
 * Both active callbacks check getActivity first, so a result that arrives after the fragment has
 * left its activity is dropped.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;

class RoutesVolleyListener implements VolleyResponseListener {
    final RoutesSettingsFragment fragment;

    RoutesVolleyListener(RoutesSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponseError(String tag, int statusCode) {
        if (fragment.getActivity() != null) {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResponseSuccess(String tag, String response) {

    }

    @Override
    public void onResponseParsed(String requestTag, Object parsedResponse) {
        if (fragment.getActivity() != null) {
            fragment.updateMeasurementUnitText();
        }
    }
}
