/*
 * Extends NavigationEndRequest with aggregated ride figures and adds the toJSON that produces the
 * end-of-navigation body. Gson puts the shared end fields and these statistics into one flat JSON
 * object. A field here named like one in NavigationEndRequest would therefore make Gson fail with
 * a duplicate-field error. The statistics are boxed, so a caller can send only the figures it has,
 * and the rest are omitted.
 */
package com.talnoria.esocialbike.mobileapp.services.rest.request.routes;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link NavigationEndRequestV2} : request ending a navigation, carrying the aggregated ride statistics.
 */
public class NavigationEndRequestV2 extends NavigationEndRequest {

    /**
     * Aggregated ride statistics
     */
    private Double avgCadence, avgMotorPower, avgPace, avgRiderPower, avgSlope, avgSpeed, maxCadence, maxElevationGain,
            maxMotorPower, maxRiderPower, maxSlope, maxSpeed, totElevationGain, totElevationLoss, totKcal;

    public Double getAvgCadence() {
        return avgCadence;
    }

    public Double getAvgMotorPower() {
        return avgMotorPower;
    }

    public Double getAvgPace() {
        return avgPace;
    }

    public Double getAvgRiderPower() {
        return avgRiderPower;
    }

    public Double getAvgSlope() {
        return avgSlope;
    }

    public Double getAvgSpeed() {
        return avgSpeed;
    }

    public Double getMaxCadence() {
        return maxCadence;
    }

    public Double getMaxElevationGain() {
        return maxElevationGain;
    }

    public Double getMaxMotorPower() {
        return maxMotorPower;
    }

    public Double getMaxRiderPower() {
        return maxRiderPower;
    }

    public Double getMaxSlope() {
        return maxSlope;
    }

    public Double getMaxSpeed() {
        return maxSpeed;
    }

    public Double getTotElevationGain() {
        return totElevationGain;
    }

    public Double getTotElevationLoss() {
        return totElevationLoss;
    }

    public Double getTotKcal() {
        return totKcal;
    }

    /**
     * Setting any statistic back to null removes its key from the next toJSON output.
     */
    public void setAvgCadence(Double avgCadence) {
        this.avgCadence = avgCadence;
    }

    public void setAvgMotorPower(Double avgMotorPower) {
        this.avgMotorPower = avgMotorPower;
    }

    public void setAvgPace(Double avgPace) {
        this.avgPace = avgPace;
    }

    public void setAvgRiderPower(Double avgRiderPower) {
        this.avgRiderPower = avgRiderPower;
    }

    public void setAvgSlope(Double avgSlope) {
        this.avgSlope = avgSlope;
    }

    public void setAvgSpeed(Double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public void setMaxCadence(Double maxCadence) {
        this.maxCadence = maxCadence;
    }

    public void setMaxElevationGain(Double maxElevationGain) {
        this.maxElevationGain = maxElevationGain;
    }

    public void setMaxMotorPower(Double maxMotorPower) {
        this.maxMotorPower = maxMotorPower;
    }

    public void setMaxRiderPower(Double maxRiderPower) {
        this.maxRiderPower = maxRiderPower;
    }

    public void setMaxSlope(Double maxSlope) {
        this.maxSlope = maxSlope;
    }

    public void setMaxSpeed(Double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setTotElevationGain(Double totElevationGain) {
        this.totElevationGain = totElevationGain;
    }

    public void setTotElevationLoss(Double totElevationLoss) {
        this.totElevationLoss = totElevationLoss;
    }

    /**
     * A NaN or infinite value in this or any other statistic makes toJSON throw
     * IllegalArgumentException from Gson, because JSON has no such numbers.
     */
    public void setTotKcal(Double totKcal) {
        this.totKcal = totKcal;
    }

    /**
     * Builds a new Gson on each call and writes this object to a string, with the picIds list and
     * finalPosition nested inside, and JSONObject then parses that string. Null statistics and
     * null inherited references are skipped. Primitive inherited fields such as km, time and
     * saveData are always included.
     */
    public JSONObject toJSON() throws JSONException {
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(this);
        return new JSONObject(json);
    }

}
