/*
 * Plain holder for one discovered device: the constructor sets rssi, name and address, and
 * batterySerial stays null until it is assigned, which FoundDeviceAdapter shows by hiding the
 * serial line.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

/**
 * Model of a discovered device
 */
public class FoundDeviceItem {
    public String deviceName;
    public int rssi;
    public String deviceAddress;
    public String batterySerial;

    public FoundDeviceItem(int rssi, String deviceName, String deviceAddress) {
        this.rssi = rssi;
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
    }
}
