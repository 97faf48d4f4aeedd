/*
 * Describes one battery: model, manufacturer, manufacturing date, firmware, design capacity and
 * voltage, chemistry, a raw serial byte array, and barcode data. It is Cloneable and Serializable.
 * Its getters and setters read and write the fields with no validation and no conversion beyond
 * boxing.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

import java.io.Serializable;
import java.util.List;

/**
 * Entity that characterize the battery name and its main specifics
 */
public class BatteryModelDataEntity implements Cloneable, Serializable {

    private static String TAG = BatteryModelDataEntity.class.getSimpleName();
    private String mBatteryModel;
    private String mBatteryManufacturer;
    private String mManufacturerDate;
    /**
     * The serial is held as raw bytes. The setter stores the caller's array and the getter returns
     * that same array, so a change made through either reference is seen by both.
     */
    private byte[] mRawBatterySerial;
    private String mFirmwareVersion;
    private float mDesignCapacity;
    private float mDesignVoltage;
    private String mDeviceChemistry;
    /**
     * Starts false, and only setBatterySerialHandled changes it.
     */
    private boolean mBatterySerialHandled;
    /**
     * Stored as a primitive int but exposed as Integer, so it reads 0 until set.
     */
    private int
            mBarcodeFirstByte;
    private List<String>
            mBarcodeMap;

    /**
     * Object.clone makes a shallow copy. Primitives and string references are copied, but the
     * clone shares the same serial byte array and barcode list with the original.
     */
    @Override
    public BatteryModelDataEntity clone() throws CloneNotSupportedException {
        return (BatteryModelDataEntity) super.clone();
    }

    public Integer getBarcodeFirstByte() {
        return mBarcodeFirstByte;
    }

    public List<String> getBarcodeMap() {
        return mBarcodeMap;
    }

    public String getBatteryManufacturer() {
        return mBatteryManufacturer;
    }

    public String getBatteryModel() {
        return mBatteryModel;
    }

    public float getDesignCapacity() {
        return mDesignCapacity;
    }

    public float getDesignVoltage() {
        return mDesignVoltage;
    }

    public String getDeviceChemistry() {
        return mDeviceChemistry;
    }

    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    public String getManufacturerDate() {
        return mManufacturerDate;
    }

    public byte[] getRawBatterySerial() {
        return mRawBatterySerial;
    }

    public boolean isBatterySerialHandled() {
        return mBatterySerialHandled;
    }

    /**
     * The Integer argument is unboxed into the int field, so passing null throws
     * NullPointerException.
     */
    public void setBarcodeFirstByte(Integer value) {
        this.mBarcodeFirstByte = value;
    }

    public void setBarcodeMap(List<String> value) {
        mBarcodeMap = value;
    }

    public void setBatteryManufacturer(String battery_manufacturer) {
        this.mBatteryManufacturer = battery_manufacturer;
    }

    public void setBatteryModel(String mBatteryModel) {
        this.mBatteryModel = mBatteryModel;
    }

    public void setBatterySerialHandled(boolean mBatterySerialHandled) {
        this.mBatterySerialHandled = mBatterySerialHandled;
    }

    public void setDesignCapacity(float design_capacity) {
        this.mDesignCapacity = design_capacity;
    }

    public void setDesignVoltage(float design_voltage) {
        this.mDesignVoltage = design_voltage;
    }

    public void setDeviceChemistry(String device_chemistry) {
        this.mDeviceChemistry = device_chemistry;
    }

    public void setFirmwareVersion(String fwVersion) {
        this.mFirmwareVersion = fwVersion;
    }

    public void setManufacturerDate(String date) {
        this.mManufacturerDate = date;
    }

    public void setRawBatterySerial(byte[] serial) {
        mRawBatterySerial = serial;
    }

}
