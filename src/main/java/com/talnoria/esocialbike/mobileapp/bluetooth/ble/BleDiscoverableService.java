package com.talnoria.esocialbike.mobileapp.bluetooth.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

/**
 * Base class of the GATT services the app knows. A subclass names its service and characteristic
 * UUIDs and turns a characteristic value into its data type; the last parsed value is kept.
 *
 * @param <T> type of the parsed characteristic value.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class BleDiscoverableService<T> {

    // Last value parsed from a characteristic of this service
    private T data;

    public BleDiscoverableService() {
    }

    public abstract String getName();

    public abstract String getServiceUUID();

    /**
     * @return UUID of the characteristic whose notifications carry the service data, or null if
     * the service has none.
     */
    public abstract String getDataUUID();

    public abstract String getDataString();

    public abstract String getCharacteristicName(String uuid);

    protected abstract T parse(BluetoothGattCharacteristic characteristic);

    public T getData() {
        return data;
    }

    /**
     * Stores the parsed value of a changed (notified) characteristic.
     */
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        data = parse(characteristic);
    }

    /**
     * Stores the parsed value of a read characteristic.
     *
     * @return true if the read has been consumed here and listeners must not be told about it;
     * the base class never consumes it.
     */
    public boolean onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
        data = parse(characteristic);
        return false;
    }
}
