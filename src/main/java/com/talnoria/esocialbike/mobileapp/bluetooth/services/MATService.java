/*
 * Describes a GATT service that is known only by one fixed 128-bit UUID and returns characteristic
 * values as raw bytes. Its public name map starts empty and is filled nowhere in this class, so
 * getCharacteristicName returns "Unknown" unless other code adds entries.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.services;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleDiscoverableService;

import java.util.Arrays;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MATService extends BleDiscoverableService<byte[]>{

    public static final String SERVICE_TAG = "MAT_SERVICE";

    /*
    DEFINES FOR CHARACTERISTIC MANAGING(ADD NEW COMMANDS HERE)
     */
    public final static String UUID_SERVICE_128 = "5a636553-6147-46eb-af7a-2d4e7b49dd94";
    public final static HashMap<String, String> CHARACTERISTIC_MAP = new HashMap<>();
    private static final String className = MATService.class.getName();


    @Override
    public String getName() {
        return className;
    }

    @Override
    protected byte[] parse(BluetoothGattCharacteristic characteristic) {
        return characteristic.getValue();
    }

    @Override
    public String getServiceUUID() {
        return UUID_SERVICE_128;
    }

    @Override
    public String getDataUUID() {
        // Returns null instead of a data-characteristic UUID.
        return null;
    }

    @Override
    public String getDataString() {
        // Prints the bytes as a bracketed decimal list, or "null" when there is no data.
        return Arrays.toString(getData());
    }

    @Override
    public String getCharacteristicName(String characteristicUUID) {
        return !CHARACTERISTIC_MAP.containsKey(characteristicUUID) ? "Unknown" : CHARACTERISTIC_MAP.get(characteristicUUID);
    }
}
