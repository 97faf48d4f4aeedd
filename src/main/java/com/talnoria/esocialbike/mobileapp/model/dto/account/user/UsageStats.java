/*
 * Serializable Gson model of a user's usage statistics. It holds a mileage value, partial counters
 * for calories, mileage and ride time, and totals for app time, calories, elevation gain and loss,
 * fuel cost saved and ride time. Each field maps to the JSON key of its own name and is boxed, so
 * a key missing from the JSON leaves it null rather than zero. Getters and setters pass values
 * through unchanged.
 */
package com.talnoria.esocialbike.mobileapp.model.dto.account.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UsageStats implements Serializable {

    /**
     * A fixed stream id, so serialized instances stay readable after recompiling as long as field
     * changes stay compatible.
     */
    private static final long serialVersionUID = 3772185826807901959L;

    @SerializedName("mileage")
    @Expose
    private Integer mileage;

    @SerializedName("partialCalBurnt")
    @Expose
    private Integer partialCalBurnt;

    @SerializedName("partialMileage")
    @Expose
    private Integer partialMileage;

    @SerializedName("partialRideTime")
    @Expose
    private Integer partialRideTime;

    @SerializedName("totalAppTime")
    @Expose
    private Integer totalAppTime;

    @SerializedName("totalCalBurnt")
    @Expose
    private Integer totalCalBurnt;

    @SerializedName("totalElevationGain")
    @Expose
    private Integer totalElevationGain;

    @SerializedName("totalElevationLoss")
    @Expose
    private Integer totalElevationLoss;

    /**
     * The one Double, so it can hold a fractional amount, while every other statistic here is an
     * Integer.
     */
    @SerializedName("totalFuelCostSaved")
    @Expose
    private Double totalFuelCostSaved;

    @SerializedName("totalRideTime")
    @Expose
    private Integer totalRideTime;

    /**
     * Getters return the boxed value, which may be null; unboxing it straight into an int or
     * double throws NullPointerException.
     */
    public Integer getMileage() {
        return mileage;
    }

    public Integer getPartialCalBurnt() {
        return partialCalBurnt;
    }

    public Integer getPartialMileage() {
        return partialMileage;
    }

    public Integer getPartialRideTime() {
        return partialRideTime;
    }

    public Integer getTotalAppTime() {
        return totalAppTime;
    }

    public Integer getTotalCalBurnt() {
        return totalCalBurnt;
    }

    public Integer getTotalElevationGain() {
        return totalElevationGain;
    }

    public Integer getTotalElevationLoss() {
        return totalElevationLoss;
    }

    public Double getTotalFuelCostSaved() {
        return totalFuelCostSaved;
    }

    public Integer getTotalRideTime() {
        return totalRideTime;
    }

    /**
     * Setters do no range checks, so negative numbers and null are stored as given.
     */
    public void setMileage(Integer mileage) {
        this.mileage = mileage;
    }

    public void setPartialCalBurnt(Integer partialCalBurnt) {
        this.partialCalBurnt = partialCalBurnt;
    }

    public void setPartialMileage(Integer partialMileage) {
        this.partialMileage = partialMileage;
    }

    public void setPartialRideTime(Integer partialRideTime) {
        this.partialRideTime = partialRideTime;
    }

    public void setTotalAppTime(Integer totalAppTime) {
        this.totalAppTime = totalAppTime;
    }

    public void setTotalCalBurnt(Integer totalCalBurnt) {
        this.totalCalBurnt = totalCalBurnt;
    }

    public void setTotalElevationGain(Integer totalElevationGain) {
        this.totalElevationGain = totalElevationGain;
    }

    public void setTotalElevationLoss(Integer totalElevationLoss) {
        this.totalElevationLoss = totalElevationLoss;
    }

    /**
     * Keeps the exact Double passed in, with no rounding.
     */
    public void setTotalFuelCostSaved(Double totalFuelCostSaved) {
        this.totalFuelCostSaved = totalFuelCostSaved;
    }

    public void setTotalRideTime(Integer totalRideTime) {
        this.totalRideTime = totalRideTime;
    }
}
