// Stand-in of the map SDK (com.skobbler.ngx), which is not served: the positioner of the map library. It
// keeps the last GPS position reported to it, which the map views use for the current position and
// which it passes on to SKNavigationManager to drive a running navigation.
package com.skobbler.ngx.positioner;

import com.skobbler.ngx.navigation.SKNavigationManager;

public class SKPositionerManager {

    private static SKPositionerManager instance;

    private SKPosition currentGPSPosition;

    private SKPositionerManager() {
    }

    public static synchronized SKPositionerManager getInstance() {
        if (instance == null) {
            instance = new SKPositionerManager();
        }
        return instance;
    }

    public void reportNewGPSPosition(SKPosition position) {
        if (position == null) {
            return;
        }
        currentGPSPosition = position;
        SKNavigationManager.getInstance().onPositionReported(position);
    }

    /**
     * The last reported position, or null before the first one. The stand-in has no road network to
     * match positions to, so the matched position (matched = true) is the reported one.
     */
    public SKPosition getCurrentGPSPosition(boolean matched) {
        return currentGPSPosition;
    }
}
