// Stand-in of the map SDK (com.skobbler.ngx), which is not served: the settings of one map view
// (display mode, heading mode, gestures allowed, position following, compass, zoom limits, style). The
// stand-in map view reads them for its camera and gestures.
package com.skobbler.ngx.map;

public class SKMapSettings {

    public enum SKMapDisplayMode {
        MODE_2D,
        MODE_3D
    }

    public enum SKHeadingMode {
        NONE,
        ROUTE,
        ROTATING_MAP,
        ROTATING_HEADING
    }

    private SKMapDisplayMode mapDisplayMode = SKMapDisplayMode.MODE_2D;
    private SKHeadingMode headingMode = SKHeadingMode.NONE;
    private boolean mapZoomingEnabled = true;
    private boolean mapRotationEnabled = true;
    private boolean mapPanningEnabled = true;
    private boolean inertiaPanningEnabled = true;
    private boolean followPositions;
    private boolean currentPositionShown = true;
    private boolean compassShown;
    private SKScreenPoint compassPosition = new SKScreenPoint(0, 0);
    private float minZoomLimit = 0;
    private float maxZoomLimit = 19;
    private SKMapViewStyle mapStyle;

    SKMapSettings() {
    }

    public void setMapDisplayMode(SKMapDisplayMode mapDisplayMode) {
        this.mapDisplayMode = mapDisplayMode;
    }

    public SKHeadingMode getHeadingMode() {
        return headingMode;
    }

    public void setHeadingMode(SKHeadingMode headingMode) {
        this.headingMode = headingMode;
    }

    public void setMapZoomingEnabled(boolean mapZoomingEnabled) {
        this.mapZoomingEnabled = mapZoomingEnabled;
    }

    boolean isMapZoomingEnabled() {
        return mapZoomingEnabled;
    }

    public void setMapRotationEnabled(boolean mapRotationEnabled) {
        this.mapRotationEnabled = mapRotationEnabled;
    }

    public void setMapPanningEnabled(boolean mapPanningEnabled) {
        this.mapPanningEnabled = mapPanningEnabled;
    }

    boolean isMapPanningEnabled() {
        return mapPanningEnabled;
    }

    public void setInertiaPanningEnabled(boolean inertiaPanningEnabled) {
        this.inertiaPanningEnabled = inertiaPanningEnabled;
    }

    public void setFollowPositions(boolean followPositions) {
        this.followPositions = followPositions;
    }

    boolean isFollowPositions() {
        return followPositions;
    }

    public void setCurrentPositionShown(boolean currentPositionShown) {
        this.currentPositionShown = currentPositionShown;
    }

    public void setCompassShown(boolean compassShown) {
        this.compassShown = compassShown;
    }

    boolean isCompassShown() {
        return compassShown;
    }

    public void setCompassPosition(SKScreenPoint compassPosition) {
        this.compassPosition = compassPosition;
    }

    SKScreenPoint getCompassPosition() {
        return compassPosition;
    }

    public void setZoomLimits(float minZoomLimit, float maxZoomLimit) {
        this.minZoomLimit = minZoomLimit;
        this.maxZoomLimit = maxZoomLimit;
    }

    /** Clamps a zoom level to the limits. */
    float clampZoom(float zoom) {
        return Math.max(minZoomLimit, Math.min(maxZoomLimit, zoom));
    }

    public void setMapStyle(SKMapViewStyle mapStyle) {
        this.mapStyle = mapStyle;
    }
}
