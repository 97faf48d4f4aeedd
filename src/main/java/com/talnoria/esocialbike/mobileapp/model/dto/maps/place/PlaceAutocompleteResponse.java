package com.talnoria.esocialbike.mobileapp.model.dto.maps.place;

import com.google.gson.annotations.SerializedName;

/**
 * Google Places Autocomplete answer (place/autocomplete/json). Only the status ("OK",
 * "ZERO_RESULTS", ...) is read.
 */
public class PlaceAutocompleteResponse {

    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }
}
