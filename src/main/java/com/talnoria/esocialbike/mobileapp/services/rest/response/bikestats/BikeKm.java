/*
 * Plain data holder for one entry of BikeStatsResponse's list: Gson fills the five float fields by
 * matching JSON keys to their names, and the getters return them exactly as stored, with no unit
 * conversion, unlike the speed getters in HistStats.
 */
package com.talnoria.esocialbike.mobileapp.services.rest.response.bikestats;

import java.io.Serializable;

public class BikeKm implements Serializable {

    //region Fields
    private float avgMotorPower;
    private float avgRiderPower;
    private float maxMotorPower;
    private float maxRiderPower;
    private float pace;
    //endregion

    //region Getters
    public float getAvgMotorPower() {
        // A key missing from the JSON leaves its field at 0f, so a zero here cannot be told apart
        // from an absent value.
        return avgMotorPower;
    }

    public float getAvgRiderPower() {
        return avgRiderPower;
    }

    public float getMaxMotorPower() {
        return maxMotorPower;
    }

    public float getMaxRiderPower() {
        return maxRiderPower;
    }

    public float getPace() {
        return pace;
    }
    //endregion

    //region Setters
    public void setAvgMotorPower(float avgMotorPower) {
        this.avgMotorPower = avgMotorPower;
    }

    public void setAvgRiderPower(float avgRiderPower) {
        this.avgRiderPower = avgRiderPower;
    }

    public void setMaxMotorPower(float maxMotorPower) {
        this.maxMotorPower = maxMotorPower;
    }

    public void setMaxRiderPower(float maxRiderPower) {
        this.maxRiderPower = maxRiderPower;
    }

    public void setPace(float pace) {
        this.pace = pace;
    }
    //endregion
}
