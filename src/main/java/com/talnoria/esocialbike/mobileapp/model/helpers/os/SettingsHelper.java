package com.talnoria.esocialbike.mobileapp.model.helpers.os;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Provides some functions to deal with the Settings class of the OS.
 */
public class SettingsHelper {
    /* LOCATION MODES */
    /**
     * Indicates the device's location is off.
     */
    public static final int LOCATION_MODE_OFF = 0;
    /**
     * Indicates to only use GPS satellite data to calculate the user's location.
     */
    public static final int LOCATION_MODE_SENSORS_ONLY = 1;
    /**
     * Indicates to only use Wi-Fi and mobile networks for calculating the user's location.
     */
    public static final int LOCATION_MODE_BATTERY_SAVING = 2;
    /**
     * Indicates to use satellite data, Wi-Fi, and mobile networks for calculating the user's
     * location.
     */
    public static final int LOCATION_MODE_HIGH_ACCURACY = 3;

    /* Do not instantiate this class. */
    private SettingsHelper() {
    }

    /**
     * Provides a method to get the current location mode state.
     *
     * @param context The current application or activity context.
     * @return Returns an Integer that represents the current location mode state.
     */
    public static int getLocationMode(Context context) {
        int locationMode;
        String locationProviders;

        // From API 19 the system stores one LOCATION_MODE value. Older releases only list the
        // enabled providers, so the mode is worked out from that list.
        if (ApiLevelHelper.isAtLeast(19 /* KITKAT */)) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                // A missing setting is reported to Crashlytics and treated as location off, so
                // callers never see the exception.
                FirebaseCrashlytics.getInstance().recordException(e);
                locationMode = LOCATION_MODE_OFF;
            }
        } else {
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // A null or empty provider list means no provider is enabled.
            if (!TextUtils.isEmpty(locationProviders)) {

                // The list is comma separated and matched by substring. Both providers are tested
                // first so that GPS alone does not win, e.g. "gps,network" gives 3.
                if (locationProviders.contains(LocationManager.GPS_PROVIDER)
                        && locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                    locationMode = LOCATION_MODE_HIGH_ACCURACY;

                } else if (locationProviders.contains(LocationManager.GPS_PROVIDER)) {
                    locationMode = LOCATION_MODE_SENSORS_ONLY;

                } else if (locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                    locationMode = LOCATION_MODE_BATTERY_SAVING;

                } else {
                    locationMode = LOCATION_MODE_OFF;
                }
            } else {
                locationMode = LOCATION_MODE_OFF;
            }
        }

        return locationMode;
    }
}
