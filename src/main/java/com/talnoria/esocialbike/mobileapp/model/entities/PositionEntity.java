package com.talnoria.esocialbike.mobileapp.model.entities;

/**
 * One position of an alarm route, inside {@link AlarmRouteDetailEntity}, in decimal degrees.
 */
public class PositionEntity {

    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
