/*
 * Summarizes one bike found by a preview lookup: battery serial, bike model, bike serial and
 * btName. BikePreviewResponse carries a list of these.
 */
package com.talnoria.esocialbike.mobileapp.model.dto;

public class BikePreview {

    private String batterySerial;
    private String bikeModel;
    private String bikeSerial;
    /**
     * The same kind of value as the btNames list sent in BikePreviewRequest.
     */
    private String btName;

    public String getBatterySerial() {
        return batterySerial;
    }

    public String getBikeModel() {
        return bikeModel;
    }

    public String getBikeSerial() {
        return bikeSerial;
    }

    public String getBtName() {
        return btName;
    }

    public void setBatterySerial(String batterySerial) {
        this.batterySerial = batterySerial;
    }

    public void setBikeModel(String bikeModel) {
        this.bikeModel = bikeModel;
    }

    public void setBikeSerial(String bikeSerial) {
        this.bikeSerial = bikeSerial;
    }

    public void setBtName(String btName) {
        this.btName = btName;
    }
}
