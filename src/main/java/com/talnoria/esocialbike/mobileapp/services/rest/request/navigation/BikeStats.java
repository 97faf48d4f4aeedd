/*
 * Holds the per-ride bike statistics that a NavigationRecordAggregateReq carries. It has no
 * serializer of its own and reaches the server only as the nested bikeStats object when the
 * parent's toJson runs Gson. Every field is a boxed type, so a field never set stays null, and
 * Gson's default settings leave it out of the JSON instead of sending a zero. Gson uses the field
 * names unchanged as keys, so the underscored names here are exactly the keys the server receives,
 * and renaming a field changes the wire format.
 */
package com.talnoria.esocialbike.mobileapp.services.rest.request.navigation;

import java.io.Serializable;

/**
 * {@link BikeStats} is the POJO class representing the bike stats sent to
 * the server inside a {@link NavigationRecordAggregateReq}.
 */
public class BikeStats implements Serializable {
    /**
     * A NaN or infinite value in any of these makes a default Gson instance throw
     * IllegalArgumentException when the parent request is serialized, since JSON has no such
     * numbers.
     */
    private Double avg_cadence, avg_motor_power, avg_rider_power, avg_speed, distance, elevation, elevation_gain,
            elevation_loss, max_cadence, max_motor_power, max_rider_power, max_speed, pace;
    /**
     * Boxed like the other fields, so a count that is never set is omitted rather than sent as 0.
     */
    private Integer samples;
    /**
     * Long covers the full 64-bit range, and like the rest this field is dropped from the JSON
     * while it is null.
     */
    private Long timestamp;

    public Double getAvg_cadence() {
        return avg_cadence;
    }

    public Double getAvg_motor_power() {
        return avg_motor_power;
    }

    public Double getAvg_rider_power() {
        return avg_rider_power;
    }

    public Double getAvg_speed() {
        return avg_speed;
    }

    public Double getDistance() {
        return distance;
    }

    public Double getElevation() {
        return elevation;
    }

    public Double getElevation_gain() {
        return elevation_gain;
    }

    public Double getElevation_loss() {
        return elevation_loss;
    }

    public Double getMax_cadence() {
        return max_cadence;
    }

    public Double getMax_motor_power() {
        return max_motor_power;
    }

    public Double getMax_rider_power() {
        return max_rider_power;
    }

    public Double getMax_speed() {
        return max_speed;
    }

    public Double getPace() {
        return pace;
    }

    public Integer getSamples() {
        return samples;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setAvg_cadence(Double avg_cadence) {
        this.avg_cadence = avg_cadence;
    }

    public void setAvg_motor_power(Double avg_motor_power) {
        this.avg_motor_power = avg_motor_power;
    }

    public void setAvg_rider_power(Double avg_rider_power) {
        this.avg_rider_power = avg_rider_power;
    }

    public void setAvg_speed(Double avg_speed) {
        this.avg_speed = avg_speed;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public void setElevation(Double elevation) {
        this.elevation = elevation;
    }

    public void setElevation_gain(Double elevation_gain) {
        this.elevation_gain = elevation_gain;
    }

    public void setElevation_loss(Double elevation_loss) {
        this.elevation_loss = elevation_loss;
    }

    public void setMax_cadence(Double max_cadence) {
        this.max_cadence = max_cadence;
    }

    public void setMax_motor_power(Double max_motor_power) {
        this.max_motor_power = max_motor_power;
    }

    public void setMax_rider_power(Double max_rider_power) {
        this.max_rider_power = max_rider_power;
    }

    public void setMax_speed(Double max_speed) {
        this.max_speed = max_speed;
    }

    public void setPace(Double pace) {
        this.pace = pace;
    }

    public void setSamples(Integer samples) {
        this.samples = samples;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
