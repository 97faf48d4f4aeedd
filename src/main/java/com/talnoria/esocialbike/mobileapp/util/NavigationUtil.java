package com.talnoria.esocialbike.mobileapp.util;

import android.content.Context;
import android.location.LocationManager;

import java.util.List;

/**
 * Location-provider checks and per-segment route figures used while recording.
 */
public class NavigationUtil {

    private NavigationUtil() {
    }

    /**
     * Pace of one recorded segment in minutes per kilometre, e.g. 500 m in 90 s gives 3.0.
     *
     * @param index            position of the segment's end point in the recording (not used in the
     *                         figure)
     * @param deltaDistance    segment length in metres
     * @param currentTimestamp time of the end point, in seconds
     * @param lastTimestamp    time of the start point, in seconds
     * @return the pace, or null when the segment has no length or no positive duration
     */
    public static Float calculatePace(int index, float deltaDistance, long currentTimestamp, long lastTimestamp) {
        long seconds = currentTimestamp - lastTimestamp;
        if (seconds <= 0 || !(deltaDistance > 0) || Float.isInfinite(deltaDistance)) {
            return null;
        }
        return (seconds / 60f) / (deltaDistance / 1000f);
    }

    /**
     * Slope of one segment in percent, e.g. 5 m up over 100 m gives 5.0 and 5 m down gives -5.0.
     *
     * @param deltaDistance horizontal length in metres
     * @param deltaAltitude altitude change in metres
     * @return the slope, or null when either value is missing or not a number, or the length is
     *         not positive
     */
    public static Float calculateInclination(Float deltaDistance, Float deltaAltitude) {
        if (deltaDistance == null || deltaAltitude == null
                || deltaDistance.isNaN() || deltaAltitude.isNaN() || !(deltaDistance > 0)) {
            return null;
        }
        return deltaAltitude / deltaDistance * 100f;
    }

    /**
     * Whether the device has a GPS location provider at all (enabled or not).
     */
    public static boolean hasGpsModule(Context context) {
        return hasProvider(context, LocationManager.GPS_PROVIDER);
    }

    /**
     * Whether the device has a network (cell / Wi-Fi) location provider at all.
     */
    public static boolean hasNetworkModule(Context context) {
        return hasProvider(context, LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Whether the GPS location provider is switched on in the system settings.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = getLocationManager(context);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private static boolean hasProvider(Context context, String provider) {
        LocationManager locationManager = getLocationManager(context);
        if (locationManager == null) {
            return false;
        }
        List<String> providers = locationManager.getAllProviders();
        return providers != null && providers.contains(provider);
    }

    private static LocationManager getLocationManager(Context context) {
        if (context == null) {
            return null;
        }
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
