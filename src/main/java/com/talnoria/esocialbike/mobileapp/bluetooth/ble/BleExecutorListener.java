/*
 * Receives the GATT results the executor hands on; read and write results arrive before the next
 * queued operation starts, and descriptor write completions are never passed here.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * GATT callbacks that {@link BleGattExecutor} forwards once it has done its own bookkeeping.
 */
public interface BleExecutorListener {

    /**
     * Notifications do not end a queued operation.
     */
    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    /**
     * After a failed status or a disconnect, the pending operations are already dropped when this
     * runs.
     */
    void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);

    void onServicesDiscovered(BluetoothGatt gatt, int status);
}
