/*
 * Bundles a battery swap for one bike: the bike id, the new battery's serial, its model data, the
 * btName and the id of the requesting user. Unlike several neighbouring DTOs it does not implement
 * Serializable, and it nests a BatteryModelDataDTO instead of flattening those fields.
 */
package com.talnoria.esocialbike.mobileapp.model.dto;

public class BikeChangeBatteryDTO {
    private String bikeId;
    private String newBatterySerial;
    private BatteryModelDataDTO batteryModelData;
    /**
     * BikePreview and BikePreviewRequest use the same kind of btName value.
     */
    private String btName;
    private String requestUserId;

    public BatteryModelDataDTO getBatteryModelData() {
        return batteryModelData;
    }

    public String getBikeId() {
        return bikeId;
    }

    public String getBtName() {
        return btName;
    }

    public String getNewBatterySerial() {
        return newBatterySerial;
    }

    public String getRequestUserId() {
        return requestUserId;
    }

    public void setBatteryModelData(BatteryModelDataDTO batteryModelData) {
        this.batteryModelData = batteryModelData;
    }

    public void setBikeId(String bikeId) {
        this.bikeId = bikeId;
    }

    public void setBtName(String btName) {
        this.btName = btName;
    }

    public void setNewBatterySerial(String newBatterySerial) {
        this.newBatterySerial = newBatterySerial;
    }

    public void setRequestUserId(String requestUserId) {
        this.requestUserId = requestUserId;
    }
}
