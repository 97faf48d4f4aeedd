/*
 * Describes a battery model: its identity, chemistry, capacities, design voltage, cell count,
 * manufacturer and manufacture date. BatteryDiagnosticDataDTO and BikeChangeBatteryDTO both nest
 * it, and it is Serializable so it can serialize inside the former.
 */
package com.talnoria.esocialbike.mobileapp.model.dto;

import java.io.Serializable;
import java.util.Date;

public class BatteryModelDataDTO implements Serializable {
    private String batteryModel;
    private String chemistry;
    /**
     * The Float and Integer fields are boxed and stay null when a value is absent, so callers must
     * check them before unboxing.
     */
    private Float designCapacity;
    private Float ratedCapacity;
    private Float designVoltage;
    private Integer numberOfCells;
    private String batteryManufacturer;
    /**
     * Kept as a Date, unlike the string dates of BikeInsertRequest. When it is parsed through
     * BatteryDiagnosticDataDTO.getFromSharedPreferences, that method's yyyy-MM-dd pattern governs
     * this field.
     */
    private Date batteryManufacturerDate;

    public String getBatteryManufacturer() {
        return batteryManufacturer;
    }

    public Date getBatteryManufacturerDate() {
        return batteryManufacturerDate;
    }

    public String getBatteryModel() {
        return batteryModel;
    }

    public String getChemistry() {
        return chemistry;
    }

    public Float getDesignCapacity() {
        return designCapacity;
    }

    public Float getDesignVoltage() {
        return designVoltage;
    }

    public Integer getNumberOfCells() {
        return numberOfCells;
    }

    public Float getRatedCapacity() {
        return ratedCapacity;
    }

    public void setBatteryManufacturer(String batteryManufacturer) {
        this.batteryManufacturer = batteryManufacturer;
    }

    public void setBatteryManufacturerDate(Date batteryManufacturerDate) {
        this.batteryManufacturerDate = batteryManufacturerDate;
    }

    public void setBatteryModel(String batteryModel) {
        this.batteryModel = batteryModel;
    }

    public void setChemistry(String chemistry) {
        this.chemistry = chemistry;
    }

    public void setDesignCapacity(Float designCapacity) {
        this.designCapacity = designCapacity;
    }

    public void setDesignVoltage(Float designVoltage) {
        this.designVoltage = designVoltage;
    }

    public void setNumberOfCells(Integer numberOfCells) {
        this.numberOfCells = numberOfCells;
    }

    public void setRatedCapacity(Float ratedCapacity) {
        this.ratedCapacity = ratedCapacity;
    }
}
