/*
 * Holds one snapshot of readings and states with getters and setters: a serial string, boxed Float
 * and Integer measurements, twelve fields of the enum VEHICLE_EVENTS_MASK_TE and one of
 * BIKE_SEC_MODE_TE, both nested in TYPE_ESBVAR from the bluetooth.bcp.parser package. Numeric
 * setters store their argument as given, while each of the twelve enum setters takes an int and
 * converts it through VEHICLE_EVENTS_MASK_TE.valueOf, so those values go in as raw ints and come
 * out as enum constants. There is no constructor beyond the default, so any field that no setter
 * has touched is null.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT.TYPE_ESBVAR;

/**
 * LiveDataEntity class is the representation of a class
 * useful to map the entity LiveDataEntity
 */
public class LiveDataEntity
{
    /**
     * Every field is a reference type, so each reads as null until set; getters return the field
     * unchanged, and unboxing a null Float or Integer into a primitive throws
     * NullPointerException.
     */
    private String serial;

    private Float packVoltage;

    private Float maxPackVoltage;

    private Integer cycleCount;

    private Float stateOfHealth;

    private Float fullChargeCapacity;

    private Float maxTemperature;

    private Float remainingCapacity;

    private Float maxCurrentRegistered;

    private Float packCurrent;

    private Float maxCellVoltage;

    private Float maxDischargeCurrent;

    /**
     * relSOC, remainingChargeTime and runTimeToEmpty are Integer while the other measurements are
     * Float; the class does no conversion between the two kinds.
     */
    private Integer relSOC;

    private Integer remainingChargeTime;

    private Float maxPackTemperature;

    private Integer runTimeToEmpty;

    private Float maxChargeCurrent;

    /**
     * Each of these twelve fields holds a single VEHICLE_EVENTS_MASK_TE constant, not a
     * combination: its setter replaces the stored value on every call, and nothing here merges a
     * new value with the old one.
     */
    private TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE cellOverVoltage;

    private TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE cellUnderVoltage;

    private TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE currentSensorError;

    private TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE overCurrentCharge;

    private TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE overCurrentDischarge;

    private TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE overTemperatureCharge;

    private TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE overTemperatureDischarge;

    private TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE shortCircuit;

    private TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE temperatureSensorError;

    private TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE underTemperatureCharge;

    private TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE underTemperatureDischarge;

    private TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE voltageSensorError;

    /**
     * Unlike the twelve event fields, this field is set from an enum constant directly, with no
     * int conversion.
     */
    private TYPE_ESBVAR.BIKE_SEC_MODE_TE securityLockMode;

    /**
     * Returns the constant made by the last setCellOverVoltage call, or null if none ran; the
     * setter takes an int, so the value returned here cannot be passed back to it without turning
     * it into an int first.
     */
    public TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE getCellOverVoltage() {
        return cellOverVoltage;
    }

    public TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE getCellUnderVoltage() {
        return cellUnderVoltage;
    }

    public TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE getCurrentSensorError() {
        return currentSensorError;
    }

    public Integer getCycleCount() {
        return cycleCount;
    }

    public Float getFullChargeCapacity() {
        return fullChargeCapacity;
    }

    public Float getMaxCellVoltage() {
        return maxCellVoltage;
    }

    public Float getMaxChargeCurrent() {
        return maxChargeCurrent;
    }

    public Float getMaxCurrentRegistered() {
        return maxCurrentRegistered;
    }

    public Float getMaxDischargeCurrent() {
        return maxDischargeCurrent;
    }

    public Float getMaxPackTemperature() {
        return maxPackTemperature;
    }

    public Float getMaxPackVoltage() {
        return maxPackVoltage;
    }

    public Float getMaxTemperature() {
        return maxTemperature;
    }

    public TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE getOverCurrentCharge() {
        return overCurrentCharge;
    }

    public TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE getOverCurrentDischarge() {
        return overCurrentDischarge;
    }

    public TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE getOverTemperatureCharge() {
        return overTemperatureCharge;
    }

    public TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE getOverTemperatureDischarge() {
        return overTemperatureDischarge;
    }

    public Float getPackCurrent() {
        return packCurrent;
    }

    public Float getPackVoltage() {
        return packVoltage;
    }

    public Integer getRelSOC() {
        return relSOC;
    }

    public Float getRemainingCapacity() {
        return remainingCapacity;
    }

    public Integer getRemainingChargeTime() {
        return remainingChargeTime;
    }

    public Integer getRunTimeToEmpty() {
        return runTimeToEmpty;
    }

    public TYPE_ESBVAR.BIKE_SEC_MODE_TE getSecurityLockMode() {
        return securityLockMode;
    }

    public String getSerial() {
        return serial;
    }

    public TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE getShortCircuit() {
        return shortCircuit;
    }

    public Float getStateOfHealth() {
        return stateOfHealth;
    }

    public TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE getTemperatureSensorError() {
        return temperatureSensorError;
    }

    public TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE getUnderTemperatureCharge() {
        return underTemperatureCharge;
    }

    public TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE getUnderTemperatureDischarge() {
        return underTemperatureDischarge;
    }

    public TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE getVoltageSensorError() {
        return voltageSensorError;
    }

    /**
     * Converts the raw int through VEHICLE_EVENTS_MASK_TE.valueOf(int), a method of that enum
     * rather than the built-in valueOf(String); what an int with no matching constant becomes is
     * decided there.
     */
    public void setCellOverVoltage(int cellOverVoltage) {
        this.cellOverVoltage = TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE.valueOf(cellOverVoltage);
    }

    public void setCellUnderVoltage(int cellUnderVoltage) {
        this.cellUnderVoltage = TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE.valueOf(cellUnderVoltage);
    }

    public void setCurrentSensorError(int currentSensorError) {
        this.currentSensorError = TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE.valueOf(currentSensorError);
    }

    /**
     * Boxed setters like this one accept null and store it, which clears any value set before.
     */
    public void setCycleCount(Integer cycleCount) {
        this.cycleCount = cycleCount;
    }

    public void setFullChargeCapacity(Float fullChargeCapacity) {
        this.fullChargeCapacity = fullChargeCapacity;
    }

    public void setMaxCellVoltage(Float maxCellVoltage) {
        this.maxCellVoltage = maxCellVoltage;
    }

    public void setMaxChargeCurrent(Float maxChargeCurrent) {
        this.maxChargeCurrent = maxChargeCurrent;
    }

    public void setMaxCurrentRegistered(Float maxCurrentRegistered) {
        this.maxCurrentRegistered = maxCurrentRegistered;
    }

    public void setMaxDischargeCurrent(Float maxDischargeCurrent) {
        this.maxDischargeCurrent = maxDischargeCurrent;
    }

    public void setMaxPackTemperature(Float maxPackTemperature) {
        this.maxPackTemperature = maxPackTemperature;
    }

    public void setMaxPackVoltage(Float maxPackVoltage) {
        this.maxPackVoltage = maxPackVoltage;
    }

    public void setMaxTemperature(Float maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    /**
     * Same int-to-enum conversion as setCellOverVoltage: calling it twice keeps only the second
     * result.
     */
    public void setOverCurrentCharge(int overCurrentCharge) {
        this.overCurrentCharge = TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE.valueOf(overCurrentCharge);
    }

    public void setOverCurrentDischarge(int overCurrentDischarge) {
        this.overCurrentDischarge = TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE.valueOf(overCurrentDischarge);
    }

    public void setOverTemperatureCharge(int overTemperatureCharge) {
        this.overTemperatureCharge = TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE.valueOf(overTemperatureCharge);
    }

    public void setOverTemperatureDischarge(int overTemperatureDischarge) {
        this.overTemperatureDischarge = TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE.valueOf(overTemperatureDischarge);
    }

    public void setPackCurrent(Float packCurrent) {
        this.packCurrent = packCurrent;
    }

    public void setPackVoltage(Float packVoltage) {
        this.packVoltage = packVoltage;
    }

    public void setRelSOC(Integer relSOC) {
        this.relSOC = relSOC;
    }

    public void setRemainingCapacity(Float remainingCapacity) {
        this.remainingCapacity = remainingCapacity;
    }

    public void setRemainingChargeTime(Integer remainingChargeTime) {
        this.remainingChargeTime = remainingChargeTime;
    }

    public void setRunTimeToEmpty(Integer runTimeToEmpty) {
        this.runTimeToEmpty = runTimeToEmpty;
    }

    /**
     * Takes the enum constant as is, including null; no conversion from an int happens here, so a
     * caller holding a raw value must convert it before calling.
     */
    public void setSecurityLockMode(TYPE_ESBVAR.BIKE_SEC_MODE_TE securityLockMode) {
        this.securityLockMode = securityLockMode;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    /**
     * Like the other event setters, this takes a primitive int, so it cannot be given null, and
     * every call stores whatever valueOf returns for that int.
     */
    public void setShortCircuit(int shortCircuit) {
        this.shortCircuit = TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE.valueOf(shortCircuit);
    }

    public void setStateOfHealth(Float stateOfHealth) {
        this.stateOfHealth = stateOfHealth;
    }

    public void setTemperatureSensorError(int temperatureSensorError) {
        this.temperatureSensorError = TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE.valueOf(temperatureSensorError);
    }

    public void setUnderTemperatureCharge(int underTemperatureCharge) {
        this.underTemperatureCharge = TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE.valueOf(underTemperatureCharge);
    }

    public void setUnderTemperatureDischarge(int underTemperatureDischarge) {
        this.underTemperatureDischarge = TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE.valueOf(underTemperatureDischarge);
    }

    /**
     * Last of the twelve int-to-enum setters; adding a new event field means adding both an
     * enum-typed field and an int-taking setter that converts the same way.
     */
    public void setVoltageSensorError(int voltageSensorError) {
        this.voltageSensorError = TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE.valueOf(voltageSensorError);
    }
}
