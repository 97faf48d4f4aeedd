package com.talnoria.esocialbike.mobileapp.bluetooth.services;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleDiscoverableService;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Tracker 2 service: the BCP link. Frames are written to the TX characteristic and arrive as
 * notifications of the RX characteristic. Values are raw bytes, and all UUIDs are 128-bit only.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class Tracker2BleService extends BleDiscoverableService<byte[]> {
    public static final String SERVICE_TAG = "TRACKER2_SERVICE";

    public static final String UUID_SERVICE_128 = "60a1c57c-de86-294c-b32a-0e7d8109a177";

    // BCP frames from the app to the bike
    public static final String UUID_TX_128 = "60a1c57d-de86-294c-b32a-0e7d8109a177";
    // BCP frames from the bike to the app (notify)
    public static final String UUID_RX_128 = "60a1c57e-de86-294c-b32a-0e7d8109a177";

    public static final HashMap<String, String> CHARACTERISTIC_MAP = new HashMap<>();

    public static final String UNKNOWN = "Unknown";

    static {
        CHARACTERISTIC_MAP.put(UUID_TX_128, "UUID_TX");
        CHARACTERISTIC_MAP.put(UUID_RX_128, "UUID_GET_SET_STATUS");
    }

    private static final String className = Tracker2BleService.class.getName();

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
        return UUID_RX_128;
    }

    @Override
    public String getDataString() {
        return Arrays.toString(getData());
    }

    @Override
    public String getCharacteristicName(String characteristicUUID) {
        // A null or unlisted UUID gives UNKNOWN, never null.
        return !CHARACTERISTIC_MAP.containsKey(characteristicUUID) ? UNKNOWN : CHARACTERISTIC_MAP.get(characteristicUUID);
    }
}
