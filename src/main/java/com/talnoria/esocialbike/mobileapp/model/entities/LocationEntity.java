package com.talnoria.esocialbike.mobileapp.model.entities;

import java.io.Serializable;

/**
 * One geographic point of a route: latitude and longitude in decimal degrees and altitude in
 * metres. The JSON keys are the field names (lat, lon, alt). Primitive fields, so a missing value
 * reads as 0.
 */
public class LocationEntity implements Serializable {

    private double lat;
    private double lon;
    private double alt;

    public double getAlt() {
        return alt;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public void setAlt(double alt) {
        this.alt = alt;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
