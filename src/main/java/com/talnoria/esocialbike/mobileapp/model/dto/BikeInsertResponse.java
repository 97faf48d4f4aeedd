/*
 * Holds the result of a bike insert: an error code plus the new bike id and battery serial.
 */
package com.talnoria.esocialbike.mobileapp.model.dto;

public class BikeInsertResponse {

    /**
     * A boxed Integer, so an absent code reads as null rather than 0.
     */
    private Integer error;
    private String bikeId;
    private String batterySerial;

    public String getBatterySerial() {
        return batterySerial;
    }

    public String getBikeId() {
        return bikeId;
    }

    public Integer getError() {
        return error;
    }

    public void setBatterySerial(String batterySerial) {
        this.batterySerial = batterySerial;
    }

    public void setBikeId(String bikeId) {
        this.bikeId = bikeId;
    }

    public void setError(Integer error) {
        this.error = error;
    }
}
