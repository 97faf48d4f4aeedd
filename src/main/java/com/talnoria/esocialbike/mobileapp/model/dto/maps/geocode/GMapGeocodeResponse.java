package com.talnoria.esocialbike.mobileapp.model.dto.maps.geocode;

import com.google.gson.annotations.SerializedName;

/**
 * Google Geocoding API answer (geocode/json). Only the status ("OK", "ZERO_RESULTS", ...) is
 * read.
 */
public class GMapGeocodeResponse {

    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }
}
