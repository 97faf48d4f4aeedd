// Stand-in for the Google Places SDK for Android (com.google.android.libraries.places:places), which
// is not served. A place as fetchPlace returns it: only the fields the request asked for are set.
package com.google.android.libraries.places.api.model;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

public final class Place {

    /**
     * The fields a fetchPlace request can ask for.
     */
    public enum Field {
        ID,
        ADDRESS,
        LAT_LNG
    }

    /**
     * The kinds of place the stand-in's place table holds. The constants are the stand-in's own, so
     * their ordinals are not those of the real SDK.
     */
    public enum Type {
        AIRPORT,
        HOSPITAL,
        PARK,
        POINT_OF_INTEREST,
        TRAIN_STATION
    }

    private final String id;
    private final String address;
    private final LatLng latLng;

    public Place(@Nullable String id, @Nullable String address, @Nullable LatLng latLng) {
        this.id = id;
        this.address = address;
        this.latLng = latLng;
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getAddress() {
        return address;
    }

    @Nullable
    public LatLng getLatLng() {
        return latLng;
    }
}
