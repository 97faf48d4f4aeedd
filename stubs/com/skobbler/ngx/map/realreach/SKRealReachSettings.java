// Stand-in of the map SDK (com.skobbler.ngx), which is not served: the request for a reachable-area
// ("real reach") display: centre, range and its unit, vehicle, and whether the way back must fit in the
// range too (round trip).
package com.skobbler.ngx.map.realreach;

import com.skobbler.ngx.SKCoordinate;

public class SKRealReachSettings {

    public enum SKRealReachMeasurementUnit {
        METER
    }

    public enum SKRealReachVehicleType {
        BICYCLE
    }

    private SKCoordinate location;
    private SKRealReachMeasurementUnit measurementUnit = SKRealReachMeasurementUnit.METER;
    private float range;
    private SKRealReachVehicleType transportMode = SKRealReachVehicleType.BICYCLE;
    private boolean roundTrip;

    public SKRealReachSettings() {
    }

    public void setLocation(SKCoordinate location) {
        this.location = location;
    }

    public void setMeasurementUnit(SKRealReachMeasurementUnit measurementUnit) {
        this.measurementUnit = measurementUnit;
    }

    public void setRange(float range) {
        this.range = range;
    }

    public void setTransportMode(SKRealReachVehicleType transportMode) {
        this.transportMode = transportMode;
    }

    public void setRoundTrip(boolean roundTrip) {
        this.roundTrip = roundTrip;
    }

    /** Stand-in plumbing (not called by the app): the centre of the area. */
    public SKCoordinate getLocation() {
        return location;
    }

    /**
     * Stand-in plumbing (not called by the app): how far, in metres, one can go from the centre: the
     * range, or half of it for a round trip. With no road network the area is a circle of this radius.
     */
    public double getReachRadiusMeters() {
        return roundTrip ? range / 2.0 : range;
    }
}
