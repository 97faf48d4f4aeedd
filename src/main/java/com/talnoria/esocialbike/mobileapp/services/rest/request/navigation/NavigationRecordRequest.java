/*
 * Carries bike, user and route identifiers with a list of RecordingGeoData samples, and toJSON
 * turns the whole graph into a JSONObject through Gson.
 */
package com.talnoria.esocialbike.mobileapp.services.rest.request.navigation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link NavigationRecordRequest} is the POJO class representing the entity sent to
 * the server by invoking the 'navigationRecord' API in the
 * routes/navigation endpoints.
 */
public class NavigationRecordRequest implements Serializable {

    private String bikeId, requestUserId;
    private Integer routeId;
    /**
     * The JSON key is recordingGeodata, spelled exactly like this field. A null list leaves the
     * key out, while an empty list is sent as [].
     */
    private List<RecordingGeoData> recordingGeodata;

    public String getBikeId() {
        return bikeId;
    }

    public List<RecordingGeoData> getRecordingGeodata() {

        return recordingGeodata;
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

    /**
     * Keeps the caller's own list, so samples added to it afterward still appear in the next
     * toJSON output.
     */
    public void setRecordingGeodata(List<RecordingGeoData> recordingGeodata) {
        this.recordingGeodata = recordingGeodata;
    }

    public void setRequestUserId(String requestUserId) {
        this.requestUserId = requestUserId;
    }

    public void setRouteId(Integer routeId) {
        this.routeId = routeId;
    }

    /**
     * Each element is written with its own fields and those it inherits from LocationEntity. A NaN
     * or infinite value in any sample makes Gson throw.
     */
    public JSONObject toJSON() throws JSONException {
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(this);
        return new JSONObject(json);
    }

}
