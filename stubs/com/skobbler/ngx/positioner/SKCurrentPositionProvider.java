// Stand-in of the map SDK (com.skobbler.ngx), which is not served: a source of position fixes. It asks
// Android's LocationManager for GPS and/or network fixes (on the main looper) and hands each one, as an
// SKPosition, to its SKCurrentPositionListener.
package com.skobbler.ngx.positioner;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

public class SKCurrentPositionProvider {

    private static final String TAG = "SKCurrentPositionProvider";
    /** Minimum time between two fixes of one provider, in ms. */
    private static final long MIN_TIME_MILLIS = 1000;

    private final LocationManager locationManager;
    private SKCurrentPositionListener currentPositionListener;
    private boolean requesting;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            reportLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public SKCurrentPositionProvider(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setCurrentPositionListener(SKCurrentPositionListener listener) {
        currentPositionListener = listener;
    }

    /**
     * Starts the fixes of the GPS and/or network providers (those the device has); with
     * reportLastKnownFix the newest last-known fix of those providers is reported at once. Without the
     * location permission nothing is reported.
     */
    public void requestLocationUpdates(boolean useGps, boolean useNetwork, boolean reportLastKnownFix) {
        if (locationManager == null) {
            return;
        }
        stopLocationUpdates();
        Location lastKnown = null;
        for (String provider : new String[]{useGps ? LocationManager.GPS_PROVIDER : null, useNetwork ? LocationManager.NETWORK_PROVIDER : null}) {
            if (provider == null || !locationManager.getAllProviders().contains(provider)) {
                continue;
            }
            try {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MILLIS, 0f, locationListener, Looper.getMainLooper());
                requesting = true;
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (lastKnown == null || last.getTime() > lastKnown.getTime())) {
                    lastKnown = last;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.w(TAG, "no location updates from " + provider + ": " + e.getMessage());
            }
        }
        if (reportLastKnownFix && lastKnown != null) {
            // Delivered from the looper as a location callback would be, not inside this call
            // (the caller is often still in its onCreate).
            final Location fix = lastKnown;
            new android.os.Handler(Looper.getMainLooper()).post(() -> reportLocation(fix));
        }
    }

    public void stopLocationUpdates() {
        if (requesting && locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        requesting = false;
    }

    private void reportLocation(Location location) {
        if (currentPositionListener == null) {
            return;
        }
        double verticalAccuracy = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasVerticalAccuracy()) {
            verticalAccuracy = location.getVerticalAccuracyMeters();
        }
        currentPositionListener.onCurrentPositionUpdate(new SKPosition(location.getLatitude(), location.getLongitude(),
                location.getAltitude(), location.getSpeed(), location.getBearing(), location.getAccuracy(), verticalAccuracy));
    }
}
