/*
 * Describes the start of a navigation with bike and user identifiers, an initial
 * NavigationPosition and initialSoc, and toJSON serializes it to a JSONObject.
 */
package com.talnoria.esocialbike.mobileapp.services.rest.request.navigation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link NavigationStartRequest} is the POJO class representing the entity sent to
 * the server by invoking the 'navigationStart' API in the
 * routes/navigation endpoints.
 */
public class NavigationStartRequest implements Serializable {

    private String bikeId, requestUserId;
    private NavigationPosition initialPosition;
    /**
     * This is a primitive double, so it always appears in the JSON and reads 0 if it was never
     * set. The String and position fields are dropped while they are null.
     */
    private double initialSoc;

    public String getBikeId() {
        return bikeId;
    }

    public NavigationPosition getInitialPosition() {
        return initialPosition;
    }

    public double getInitialSoc() {
        return initialSoc;
    }

    public String getRequestUserId() {
        return requestUserId;
    }

    public void setBikeId(String bikeId) {
        this.bikeId = bikeId;
    }

    public void setInitialPosition(NavigationPosition initialPosition) {
        this.initialPosition = initialPosition;
    }

    public void setInitialSoc(double initialSoc) {
        this.initialSoc = initialSoc;
    }

    public void setRequestUserId(String requestUserId) {
        this.requestUserId = requestUserId;
    }

    /**
     * Converts the object to a Gson string and then to a JSONObject. A NaN or infinite initialSoc
     * makes Gson throw IllegalArgumentException before JSONObject is reached.
     */
    public JSONObject toJSON() throws JSONException {
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(this);
        return new JSONObject(json);
    }

}
