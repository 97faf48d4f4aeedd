/*
 * Holds a motor controller's identity and configuration values: serial number, current and power
 * limits, motor magnet count and phase angle, temperature protection limit, wheel circumference
 * and production date. All fields are boxed types, so any value absent from the source stays null
 * and must be checked before unboxing. Unlike most DTOs here, it does not implement Serializable.
 */
package com.talnoria.esocialbike.mobileapp.model.dto;

public class ControllerData {

    private String controllerSerialNumber;
    /**
     * The static current comes as a lower and an upper bound held in separate fields. This class
     * does not check that the lower bound is at or below the upper one.
     */
    private Float lowerLimitStaticCurrent;
    /**
     * Input and output current limits are separate values, and this class records no units for
     * them.
     */
    private Float motorInputCurrentLimit;
    /**
     * The only whole-number field; every other numeric value here is a Float.
     */
    private Integer motorMagnetsQuantity;
    private Float motorOutputCurrentLimit;
    private Float motorPhaseAngle;
    private Float powerLimit;
    /**
     * A String, not a Date, so no date parsing or format applies to it in this class.
     */
    private String productionDate;
    private Float temperatureProtectionLimit;
    private Float upperLimitStaticCurrent;
    /**
     * Stored exactly as given, with no conversion in this class.
     */
    private Float wheelCircumference;

    public String getControllerSerialNumber() {
        return controllerSerialNumber;
    }

    public Float getLowerLimitStaticCurrent() {
        return lowerLimitStaticCurrent;
    }

    public Float getMotorInputCurrentLimit() {
        return motorInputCurrentLimit;
    }

    public Integer getMotorMagnetsQuantity() {
        return motorMagnetsQuantity;
    }

    public Float getMotorOutputCurrentLimit() {
        return motorOutputCurrentLimit;
    }

    public Float getMotorPhaseAngle() {
        return motorPhaseAngle;
    }

    public Float getPowerLimit() {
        return powerLimit;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public Float getTemperatureProtectionLimit() {
        return temperatureProtectionLimit;
    }

    public Float getUpperLimitStaticCurrent() {
        return upperLimitStaticCurrent;
    }

    public Float getWheelCircumference() {
        return wheelCircumference;
    }

    public void setControllerSerialNumber(String controllerSerialNumber) {
        this.controllerSerialNumber = controllerSerialNumber;
    }

    public void setLowerLimitStaticCurrent(Float lowerLimitStaticCurrent) {
        this.lowerLimitStaticCurrent = lowerLimitStaticCurrent;
    }

    public void setMotorInputCurrentLimit(Float motorInputCurrentLimit) {
        this.motorInputCurrentLimit = motorInputCurrentLimit;
    }

    public void setMotorMagnetsQuantity(Integer motorMagnetsQuantity) {
        this.motorMagnetsQuantity = motorMagnetsQuantity;
    }

    public void setMotorOutputCurrentLimit(Float motorOutputCurrentLimit) {
        this.motorOutputCurrentLimit = motorOutputCurrentLimit;
    }

    public void setMotorPhaseAngle(Float motorPhaseAngle) {
        this.motorPhaseAngle = motorPhaseAngle;
    }

    public void setPowerLimit(Float powerLimit) {
        this.powerLimit = powerLimit;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public void setTemperatureProtectionLimit(Float temperatureProtectionLimit) {
        this.temperatureProtectionLimit = temperatureProtectionLimit;
    }

    public void setUpperLimitStaticCurrent(Float upperLimitStaticCurrent) {
        this.upperLimitStaticCurrent = upperLimitStaticCurrent;
    }

    public void setWheelCircumference(Float wheelCircumference) {
        this.wheelCircumference = wheelCircumference;
    }
}
