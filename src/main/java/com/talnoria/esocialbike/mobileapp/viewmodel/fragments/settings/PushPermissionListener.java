package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the stored push settings of the user. A what 0 message carries the JSON settings
 * (allowMessage = social messages, allowWarranty = warranty warnings); the values become the
 * fragment's state and the switches are set to them. Results 2 and 503 show a server error toast.
 */
class PushPermissionListener extends Handler {

    private static final String TAG = PushPermissionListener.class.getSimpleName();

    final PushNotificationsSettingsFragment fragment;

    PushPermissionListener(PushNotificationsSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 0:
                if (msg.obj != null) {
                    try {
                        JSONObject settings = new JSONObject(String.valueOf(msg.obj));
                        // A missing key keeps the current (default on) value.
                        fragment.newMessageEnabled = settings.optBoolean("allowMessage", fragment.newMessageEnabled);
                        fragment.warrantyWarningsEnabled = settings.optBoolean("allowWarranty", fragment.warrantyWarningsEnabled);
                        fragment.lastSavedNewMessage = fragment.newMessageEnabled;
                        fragment.lastSavedWarrantyWarnings = fragment.warrantyWarningsEnabled;
                    } catch (JSONException e) {
                        TalnoriaLogger.logError(TAG, "Unreadable push settings", e);
                    }
                }
                // The views are gone once the fragment's view is destroyed.
                if (fragment.getView() != null) {
                    PushNotificationsSettingsFragment.restoreSwitchStates(fragment);
                }
                break;
            case 2:
            case 503:
                if (fragment.getActivity() != null) {
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
