/*
 * Top-level result of the route statistics request, built through fromJson: Gson maps
 * elevationGain and elevationLoss to floats and kmArray to a list of RouteKmStats.
 */
package com.talnoria.esocialbike.mobileapp.services.rest.response.routes;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.List;

public class RoutesStatsResponse implements Serializable {

    //region Fields
    private float elevationGain;
    private float elevationLoss;
    private List<RouteKmStats> kmArray;
    //endregion

    //region Methods
    public static RoutesStatsResponse fromJson(String json) throws JsonSyntaxException {
        // Same setup as BikeStatsResponse.fromJson: keys must match field names exactly, missing
        // keys leave 0f or null, and malformed JSON throws JsonSyntaxException.
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, RoutesStatsResponse.class);
    }
    //endregion

    //region Getters
    public float getElevationGain() {
        // The route totals are returned as stored, whereas RouteKmStats converts its elevation
        // values on read, so for a non-metric user totals and per-kilometre values can be in
        // different units.
        return elevationGain;
    }

    public float getElevationLoss() {
        return elevationLoss;
    }

    public List<RouteKmStats> getKmArray() {
        return kmArray;
    }
    //endregion

    //region Setters
    public void setElevationGain(float elevationGain) {
        this.elevationGain = elevationGain;
    }

    public void setElevationLoss(float elevationLoss) {
        this.elevationLoss = elevationLoss;
    }

    public void setKmArray(List<RouteKmStats> kmArray) {
        this.kmArray = kmArray;
    }
    //endregion
}
