// Stand-in of the map SDK (com.skobbler.ngx), which is not served. Initialises the library: prepares
// the map resources folder in the app's files directory and answers the SKMapsInitializationListener
// on the main thread (onLibraryInitialized once, onLibraryAlreadyInitialized afterwards). No map data
// or renderer is involved.
package com.skobbler.ngx;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SKMaps {

    private static final String TAG = "SKMaps";
    private static SKMaps instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SKMapsInitSettings initSettings = new SKMapsInitSettings();
    /** Listeners waiting for an initialisation that is under way. */
    private final List<SKMapsInitializationListener> pendingListeners = new ArrayList<>();
    private boolean initialized;
    private boolean initializing;
    private boolean updateToLatestSDKVersion;
    private Context context;

    private SKMaps() {
    }

    public static synchronized SKMaps getInstance() {
        if (instance == null) {
            instance = new SKMaps();
        }
        return instance;
    }

    public synchronized boolean isSKMapsInitialized() {
        return initialized;
    }

    public SKMapsInitSettings getMapInitSettings() {
        return initSettings;
    }

    public void setUpdateToLatestSDKVersion(boolean updateToLatestSDKVersion) {
        this.updateToLatestSDKVersion = updateToLatestSDKVersion;
    }

    /**
     * Initialises the library for the application. The listener is called on the main thread: with
     * onLibraryAlreadyInitialized when it was already done, otherwise with onLibraryInitialized(true)
     * once the resources folder exists (false when it cannot be created).
     */
    public synchronized void initializeSKMaps(Application application, final SKMapsInitializationListener listener) {
        if (initialized) {
            if (listener != null) {
                mainHandler.post(listener::onLibraryAlreadyInitialized);
            }
            return;
        }
        if (listener != null) {
            pendingListeners.add(listener);
        }
        if (initializing) {
            return;
        }
        initializing = true;
        context = application.getApplicationContext();
        mainHandler.post(this::finishInitialization);
    }

    private void finishInitialization() {
        List<SKMapsInitializationListener> listeners;
        boolean successful;
        synchronized (this) {
            File resources = new File(context.getFilesDir(), "SKMaps");
            successful = resources.isDirectory() || resources.mkdirs();
            if (successful) {
                initSettings.setMapResourcesPath(resources.getAbsolutePath() + File.separator);
                initialized = true;
            } else {
                Log.w(TAG, "cannot create the map resources folder " + resources);
            }
            initializing = false;
            listeners = new ArrayList<>(pendingListeners);
            pendingListeners.clear();
        }
        for (SKMapsInitializationListener listener : listeners) {
            listener.onLibraryInitialized(successful);
        }
    }

    /**
     * Stand-in plumbing (not called by the app): the application context given to initializeSKMaps,
     * null before it.
     */
    public Context getContext() {
        return context;
    }
}
