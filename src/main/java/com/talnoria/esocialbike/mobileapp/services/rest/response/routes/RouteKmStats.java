/*
 * Per-kilometre route statistics, one element of RoutesStatsResponse.kmArray. Cadence and pace are
 * returned as stored, while the three elevation getters and getSpeed convert on read. They choose
 * the unit in two different ways: elevation asks AppHelpers.isMetricUnits() only when
 * UserSingleton holds a user and otherwise returns the raw value, while speed reads the user's own
 * isMetric flag with no such guard.
 */
package com.talnoria.esocialbike.mobileapp.services.rest.response.routes;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

import java.io.Serializable;

public class RouteKmStats implements Serializable {

    //region Fields
    private float cadence;
    private float elevation;
    private float elevationGain;
    private float elevationLoss;
    private float pace;
    private float speed;
    //endregion

    //region Getters
    public float getCadence() {
        return cadence;
    }

    public float getElevation() {
        // With a non-metric setting the stored value goes through DistanceHelper.convertMeterToFt;
        // with no user the raw value is returned whatever the unit setting.
        if (UserSingleton.get().getUser() != null) {
            if (AppHelpers.isMetricUnits()) {
                return elevation;
            } else return (DistanceHelper.convertMeterToFt(elevation));
        } else return elevation;
    }

    public float getElevationGain() {
        if (UserSingleton.get().getUser() != null) {
            if (AppHelpers.isMetricUnits()) {
                return elevationGain;
            } else return (DistanceHelper.convertMeterToFt(elevationGain));
        } else return elevationGain;
    }

    public float getElevationLoss() {
        if (UserSingleton.get().getUser() != null) {
            if (AppHelpers.isMetricUnits()) {
                return elevationLoss;
            } else return (DistanceHelper.convertMeterToFt(elevationLoss));
        } else return elevationLoss;
    }

    public float getPace() {
        return pace;
    }

    public float getSpeed() {
        // check if is metric unit
        boolean isMetric = UserSingleton.get().getUser().isMetric();
        double result = DistanceHelper.getSpeedInUserUnit(speed, isMetric);
        return (float) result;
    }
    //endregion

    //region Setters
    public void setCadence(float cadence) {
        this.cadence = cadence;
    }

    public void setElevation(float elevation) {
        // Setters store raw values, so feeding back a converted getter result would be converted
        // again on the next read.
        this.elevation = elevation;
    }

    public void setElevationGain(float elevationGain) {
        this.elevationGain = elevationGain;
    }

    public void setElevationLoss(float elevationLoss) {
        this.elevationLoss = elevationLoss;
    }

    public void setPace(float pace) {
        this.pace = pace;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
    //endregion
}
