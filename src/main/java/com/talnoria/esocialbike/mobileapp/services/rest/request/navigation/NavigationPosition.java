package com.talnoria.esocialbike.mobileapp.services.rest.request.navigation;

import com.talnoria.esocialbike.mobileapp.model.entities.LocationEntity;

import java.io.Serializable;

/**
 * A position sent with the start and end of a recording: latitude and longitude in decimal
 * degrees and altitude in metres. The JSON keys are lat, lon and alt.
 */
public class NavigationPosition implements Serializable {

    private double lat;
    private double lon;
    private float alt;

    public NavigationPosition(double lat, double lon, float alt) {
        this.lat = lat;
        this.lon = lon;
        this.alt = alt;
    }

    /**
     * The same point as a recorded location, the altitude narrowed to float. Null gives null.
     */
    public static NavigationPosition fromLocationEntity(LocationEntity location) {
        if (location == null) {
            return null;
        }
        return new NavigationPosition(location.getLat(), location.getLon(), (float) location.getAlt());
    }
}
