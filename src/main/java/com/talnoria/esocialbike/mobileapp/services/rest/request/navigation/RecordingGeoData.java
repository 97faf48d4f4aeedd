/*
 * Represents one recorded sample that extends LocationEntity with riding values, a timestamp and a
 * pause flag. It is sent as an element of NavigationRecordRequest's list, or on its own through
 * toJSON.
 */
package com.talnoria.esocialbike.mobileapp.services.rest.request.navigation;

import com.talnoria.esocialbike.mobileapp.model.entities.LocationEntity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link RecordingGeoData} is the POJO class representing the bike geo-specific data sent to
 * the server inside a {@link NavigationRecordRequest}.
 */
public class RecordingGeoData extends LocationEntity implements Serializable {

    /**
     * All fields are primitives, so unlike BikeStats each one is always written, as 0 or false
     * when never set. A receiver cannot tell an unset value from a real zero.
     */
    private float cadence, riderPower, motorPower, kcal, speed;
    private long timestamp;
    /**
     * Gson ignores the isPause accessor and takes the key pause from the field name.
     */
    private boolean pause;
    private double deltaDistance;

    public float getCadence() {
        return cadence;
    }

    public double getDeltaDistance() {
        return deltaDistance;
    }

    public float getKcal() {
        return kcal;
    }

    public float getMotorPower() {
        return motorPower;
    }

    public float getRiderPower() {
        return riderPower;
    }

    public float getSpeed() {
        return speed;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isPause() {
        return pause;
    }

    public void setCadence(float cadence) {
        this.cadence = cadence;
    }

    public void setDeltaDistance(double deltaDistance) {
        this.deltaDistance = deltaDistance;
    }

    public void setKcal(float kcal) {
        this.kcal = kcal;
    }

    public void setMotorPower(float motorPower) {
        this.motorPower = motorPower;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    public void setRiderPower(float riderPower) {
        this.riderPower = riderPower;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Gson walks the class hierarchy, so this also writes the inherited LocationEntity fields. A
     * NaN or infinite value makes it throw.
     */
    public JSONObject toJSON() throws JSONException {
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(this);
        return new JSONObject(json);
    }
}
