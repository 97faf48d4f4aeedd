package com.talnoria.esocialbike.mobileapp.services.location;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.skobbler.ngx.positioner.SKCurrentPositionListener;
import com.skobbler.ngx.positioner.SKPosition;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.RouteRegistrationManager;

/**
 * Device location from Google Play Services' fused provider, for the home screen (weather) and
 * ride tracking. MainPageActivity binds to it; requesting updates also starts it, so it keeps
 * delivering positions while a route is recording. Every position is broadcast locally with
 * ACTION_BROADCAST and the Location under EXTRA_LOCATION.
 */
public class LocationUpdatesService extends Service {

    private static final String TAG = LocationUpdatesService.class.getSimpleName();

    public static final String ACTION_BROADCAST = "com.talnoria.esocialbike.mobileapp.locationupdatesforegroundservice.broadcast";
    public static final String EXTRA_LOCATION = "com.talnoria.esocialbike.mobileapp.locationupdatesforegroundservice.location";

    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;

    private final IBinder binder = new LocationBinder();

    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;
    private boolean requestingUpdates;

    /** Waiting for a first position when getLastLocation found none. */
    private SKCurrentPositionListener pendingLastLocationListener;

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult locationResult) {
            Location location = locationResult.getLastLocation();
            if (location != null) {
                onNewLocation(location);
            }
        }
    };

    /**
     * Binder handed to bound clients, giving them the service itself.
     */
    public class LocationBinder extends Binder {
        public LocationUpdatesService getService() {
            return LocationUpdatesService.this;
        }
    }

    /**
     * Receives the positions broadcast by the service (registered by MainPageActivity while it is
     * resumed).
     */
    public static class LocationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location location = intent.getParcelableExtra(EXTRA_LOCATION);
            if (location != null) {
                TalnoriaLogger.logDebug(TAG, "Location update: " + location.getLatitude() + ", " + location.getLongitude());
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, UPDATE_INTERVAL_IN_MILLISECONDS)
                .setMinUpdateIntervalMillis(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS)
                .build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not restarted by the system if killed: the screens request updates again when shown.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stopUpdates();
        super.onDestroy();
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts the periodic location updates (no-op without a location permission or when already
     * running).
     */
    public void requestLocationUpdates() {
        if (requestingUpdates) {
            return;
        }
        if (!hasLocationPermission()) {
            TalnoriaLogger.logWarning(TAG, "Location permission missing, no location updates");
            return;
        }
        // Started as well as bound, so it outlives the activity's binding during a recording.
        startService(new Intent(getApplicationContext(), LocationUpdatesService.class));
        try {
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
            requestingUpdates = true;
        } catch (SecurityException e) {
            TalnoriaLogger.logError(TAG, "Lost location permission", e);
            stopSelf();
        }
    }

    /**
     * Stops the location updates, unless a route is being recorded: the recording keeps them.
     */
    public void removeLocationUpdates() {
        if (RouteRegistrationManager.getInstance().isRecording()) {
            return;
        }
        forceStopLocationUpdates();
    }

    /**
     * Stops the location updates in any case and lets the service end once unbound.
     */
    public void forceStopLocationUpdates() {
        stopUpdates();
        stopSelf();
    }

    private void stopUpdates() {
        pendingLastLocationListener = null;
        if (requestingUpdates) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
            requestingUpdates = false;
        }
    }

    /**
     * Gives the listener the last known position, or, when there is none yet, the first position
     * of newly requested updates.
     */
    public void getLastLocation(SKCurrentPositionListener listener) {
        if (!hasLocationPermission()) {
            TalnoriaLogger.logWarning(TAG, "Location permission missing, no last location");
            return;
        }
        try {
            fusedLocationClient.getLastLocation().addOnCompleteListener(task -> {
                Location location = task.isSuccessful() ? task.getResult() : null;
                if (location != null) {
                    listener.onCurrentPositionUpdate(toPosition(location));
                } else {
                    pendingLastLocationListener = listener;
                    requestLocationUpdates();
                }
            });
        } catch (SecurityException e) {
            TalnoriaLogger.logError(TAG, "Lost location permission", e);
        }
    }

    private void onNewLocation(Location location) {
        Intent intent = new Intent(ACTION_BROADCAST);
        intent.putExtra(EXTRA_LOCATION, location);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        if (pendingLastLocationListener != null) {
            SKCurrentPositionListener listener = pendingLastLocationListener;
            pendingLastLocationListener = null;
            listener.onCurrentPositionUpdate(toPosition(location));
        }
    }

    private static SKPosition toPosition(Location location) {
        return new SKPosition(location.getLatitude(), location.getLongitude());
    }
}
