/*
 * Aggregate bike statistics, filled by Gson from the histStats key of BikeStatsResponse. Every
 * value is stored as received; only getAvgSpeed and getMaxSpeed transform on read, passing the
 * stored speed through DistanceHelper.getSpeedInUserUnit with the current user's metric flag.
 * Their result therefore follows the user's setting at the moment of the call rather than at parse
 * time.
 */
package com.talnoria.esocialbike.mobileapp.services.rest.response.bikestats;

import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

import java.io.Serializable;

public class HistStats implements Serializable {

    //region Fields
    private float avgCadence;
    private float avgMotorPower;
    /**
     * avgPace is returned as stored and goes through no unit conversion, even though the speeds
     * do.
     */
    private float avgPace;
    private float avgRiderPower;
    private float avgSpeed;
    private float maxCadence;
    private float maxMotorPower;
    private float maxRiderPower;
    private float maxSpeed;
    //endregion

    //region Getters
    public float getAvgCadence() {
        return avgCadence;
    }

    public float getAvgMotorPower() {
        return avgMotorPower;
    }

    public float getAvgPace() {
        return avgPace;
    }

    public float getAvgRiderPower() {
        return avgRiderPower;
    }

    public float getAvgSpeed() {
        // check if is metric unit
        boolean isMetric = UserSingleton.get().getUser().isMetric();
        double result = DistanceHelper.getSpeedInUserUnit(avgSpeed, isMetric);
        // The helper returns a double, narrowed here to float to match the field type.
        return (float) result;
    }

    public float getMaxCadence() {
        return maxCadence;
    }

    public float getMaxMotorPower() {
        return maxMotorPower;
    }

    public float getMaxRiderPower() {
        return maxRiderPower;
    }

    public float getMaxSpeed() {
        // check if is metric unit
        boolean isMetric = UserSingleton.get().getUser().isMetric();
        double result = DistanceHelper.getSpeedInUserUnit(maxSpeed, isMetric);
        return (float) result;
    }
    //endregion

    //region Setters
    public void setAvgCadence(float avgCadence) {
        this.avgCadence = avgCadence;
    }

    public void setAvgMotorPower(float avgMotorPower) {
        this.avgMotorPower = avgMotorPower;
    }

    public void setAvgPace(float avgPace) {
        this.avgPace = avgPace;
    }

    public void setAvgRiderPower(float avgRiderPower) {
        this.avgRiderPower = avgRiderPower;
    }

    public void setAvgSpeed(float avgSpeed) {
        // Stores the value without conversion; passing in a result of getAvgSpeed would convert it
        // a second time on the next read whenever the helper changes the value.
        this.avgSpeed = avgSpeed;
    }

    public void setMaxCadence(float maxCadence) {
        this.maxCadence = maxCadence;
    }

    public void setMaxMotorPower(float maxMotorPower) {
        this.maxMotorPower = maxMotorPower;
    }

    public void setMaxRiderPower(float maxRiderPower) {
        this.maxRiderPower = maxRiderPower;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }
    //endregion
}
