/*
 * Turns a reach reply into a dialog. A JSON text reply and an already-parsed Number both end in
 * showReach, which converts kilometres to miles when the user's units are not metric and formats
 * the value with the matching unit string. Errors show a toast: 503 as no network, any other code
 * as a server error. Every toast and dialog is skipped once the activity is finishing.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import android.app.AlertDialog;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.helpers.ApplicationConstant;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

import app.text.AppHelpers;

/**
 * Receives the calculated reach for the four choices of CalculateReachActivity. The reach (in km,
 * under "rangeKm") is shown in a dialog, in the user's unit; errors show a toast.
 */
class CalculateReachCallback implements VolleyResponseListener {

    private static final String TAG = CalculateReachCallback.class.getSimpleName();

    final CalculateReachActivity activity;

    CalculateReachCallback(CalculateReachActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponseSuccess(String requestTag, String responseString) {
        try {
            // A missing or non-numeric "rangeKm" field, or unreadable text, ends in the catch and
            // shows the server-error toast.
            showReach(new JSONObject(responseString).getDouble(ApplicationConstant.RANGEKM));
        } catch (JSONException | NullPointerException e) {
            TalnoriaLogger.logError(TAG, "Unreadable calculated reach", e);
            showToast(R.string.alert_server_error);
        }
    }

    @Override
    public void onResponseParsed(String requestTag, Object obj) {
        // Any other object type is ignored without a message.
        if (obj instanceof Number) {
            showReach(((Number) obj).doubleValue());
        }
    }

    @Override
    public void onResponseError(String requestTag, int errorCode) {
        // Only HTTP 503 maps to the no-network text; 500 or 404 show the server-error text.
        showToast(errorCode == HttpURLConnection.HTTP_UNAVAILABLE ? R.string.alert_no_net : R.string.alert_server_error);
    }

    private void showToast(int messageResId) {
        // Skipping the toast on a finishing activity avoids messages appearing after the screen
        // has closed.
        if (!activity.isFinishing()) {
            Toast.makeText(activity, messageResId, Toast.LENGTH_SHORT).show();
        }
    }

    private void showReach(double reachKm) {
        // Showing a dialog on a finishing activity can fail because its window is going away, so
        // the reach is dropped instead.
        if (activity.isFinishing()) {
            return;
        }
        boolean metric = AppHelpers.isMetricUnits();
        // With metric units, 42.5 km is shown as 42.5; otherwise the value goes through the
        // km-to-miles helper first.
        double reach = metric ? reachKm : DistanceHelper.fromKmToMiles(reachKm);
        // The float reach is the only format argument, so the autonomy string must hold exactly
        // one numeric placeholder; the unit text follows after a space.
        String message = String.format(activity.getString(R.string.cockpit_autonomy_km) + " "
                + activity.getString(metric ? R.string.route_km : R.string.route_miglia), (float) reach);

        // The single positive button only dismisses; the dialog changes no state.
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.calculate_reach))
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> dialog.dismiss())
                .create();
        // getButton returns null until the dialog has been shown.
        alertDialog.setOnShowListener(dialog ->
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.color_esb_blue)));
        alertDialog.show();
    }
}
