/*
 * Builds the body for the 'navigationRecordAggregate' call from bike, user and route identifiers
 * plus a nested BikeStats, which toJson turns into an org.json JSONObject.
 */
package com.talnoria.esocialbike.mobileapp.services.rest.request.navigation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link NavigationRecordAggregateReq} is the POJO class representing the entity sent to
 * the server by invoking the 'navigationRecordAggregate' API in the
 * routes/navigation endpoints.
 */
public class NavigationRecordAggregateReq implements Serializable {

    private String bikeId, requestUserId;
    private Integer routeId;
    private BikeStats bikeStats;

    /**
     * Starts with an empty BikeStats so callers can fill getBikeStats() without a null check. As a
     * result the JSON holds an empty bikeStats object even when no stat is set, unless
     * setBikeStats(null) is called.
     */
    public NavigationRecordAggregateReq() {
        bikeStats = new BikeStats();
    }

    public String getBikeId() {
        return bikeId;
    }

    public BikeStats getBikeStats() {
        return bikeStats;
    }

    public String getRequestUserId() {
        return requestUserId;
    }

    public Integer getRouteId() {
        return routeId;
    }

    public void setBikeId(String bikeId) {
        this.bikeId = bikeId;
    }

    public void setBikeStats(BikeStats bikeStats) {
        this.bikeStats = bikeStats;
    }

    public void setRequestUserId(String requestUserId) {
        this.requestUserId = requestUserId;
    }

    public void setRouteId(Integer routeId) {
        this.routeId = routeId;
    }

    /**
     * Gson writes this object, nested BikeStats included and null fields skipped, to a string that
     * JSONObject then parses. A new Gson is built on every call.
     */
    public JSONObject toJson() throws JSONException {
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(this);
        return new JSONObject(json);
    }

}
