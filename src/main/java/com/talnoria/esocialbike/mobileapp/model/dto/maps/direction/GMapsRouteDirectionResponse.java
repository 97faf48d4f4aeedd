package com.talnoria.esocialbike.mobileapp.model.dto.maps.direction;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * Google Directions API answer (directions/json): the status ("OK", "ZERO_RESULTS", ...) and
 * the routes found.
 */
public class GMapsRouteDirectionResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("routes")
    private List<Route> routes;

    /**
     * Never null: a response without "routes" gives an empty list.
     */
    public List<Route> getRoutes() {
        return routes != null ? routes : Collections.<Route>emptyList();
    }

    public String getStatus() {
        return status;
    }
}
