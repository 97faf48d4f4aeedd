// Stand-in of the map SDK (com.skobbler.ngx), which is not served: the settings of a navigation session
// (real GPS positions, bike mode, distance unit, positioner placement). Kept by SKNavigationManager.
package com.skobbler.ngx.navigation;

import com.skobbler.ngx.util.SKDistanceUnitType;

public class SKNavigationSettings {

    public enum SKNavigationType {
        /** Driven by the real positions reported to SKPositionerManager. */
        REAL
    }

    public enum SKNavigationMode {
        BIKE
    }

    private SKNavigationType navigationType = SKNavigationType.REAL;
    private SKNavigationMode navigationMode = SKNavigationMode.BIKE;
    private SKDistanceUnitType distanceUnit = SKDistanceUnitType.DISTANCE_UNIT_KILOMETER_METERS;
    private boolean showRealGPSPositions;
    private float positionerVerticalAlignment;

    public SKNavigationSettings() {
    }

    public void setNavigationType(SKNavigationType navigationType) {
        this.navigationType = navigationType;
    }

    public void setNavigationMode(SKNavigationMode navigationMode) {
        this.navigationMode = navigationMode;
    }

    public void setDistanceUnit(SKDistanceUnitType distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public void setShowRealGPSPositions(boolean showRealGPSPositions) {
        this.showRealGPSPositions = showRealGPSPositions;
    }

    public void setPositionerVerticalAlignment(float positionerVerticalAlignment) {
        this.positionerVerticalAlignment = positionerVerticalAlignment;
    }
}
