// Stand-in of the map SDK (com.skobbler.ngx), which is not served: the map data version. The stand-in
// ships no map data and has no version server: its catalogue holds only the version in use, so a check
// finds nothing newer (onNoNewVersionDetected), and updateMapsVersion switches to a known version
// (onMapVersionSet). Answers come on the main thread.
package com.skobbler.ngx.versioning;

import android.os.Handler;
import android.os.Looper;

import com.skobbler.ngx.versioning.listeners.SKMapVersioningListener;

public class SKVersioningManager {

    private static SKVersioningManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SKMapVersioningListener mapVersioningListener;
    private int currentMapVersion = 1;
    /** Newest version in the catalogue. */
    private int latestMapVersion = 1;

    private SKVersioningManager() {
    }

    public static synchronized SKVersioningManager getInstance() {
        if (instance == null) {
            instance = new SKVersioningManager();
        }
        return instance;
    }

    public void setMapVersioningListener(SKMapVersioningListener listener) {
        mapVersioningListener = listener;
    }

    /** Looks for a map version newer than the one in use; the catalogue is local, so it never times out. */
    public void checkNewVersion(int timeoutSeconds) {
        mainHandler.post(() -> {
            if (mapVersioningListener == null) {
                return;
            }
            if (latestMapVersion > currentMapVersion) {
                mapVersioningListener.onNewVersionDetected(latestMapVersion);
            } else {
                mapVersioningListener.onNoNewVersionDetected();
            }
        });
    }

    /** Switches to a version of the catalogue; other versions are ignored. */
    public void updateMapsVersion(final int version) {
        if (version < 1 || version > latestMapVersion) {
            return;
        }
        currentMapVersion = version;
        mainHandler.post(() -> {
            if (mapVersioningListener != null) {
                mapVersioningListener.onMapVersionSet(version);
            }
        });
    }
}
