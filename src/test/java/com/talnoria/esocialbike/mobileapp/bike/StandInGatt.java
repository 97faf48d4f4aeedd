package com.talnoria.esocialbike.mobileapp.bike;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The app's GATT client as the stand-in bike sees it: every value the app writes reaches the bike
 * (Robolectric's own shadow keeps only the last one), and reads are answered with the bike's
 * current value. Use with {@code @Config(shadows = {StandInGatt.class, StandInAdapter.class})}.
 */
@Implements(BluetoothGatt.class)
public class StandInGatt extends ShadowBluetoothGatt {

    @RealObject
    private BluetoothGatt gatt;

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue() == null ? null : characteristic.getValue().clone();
        boolean written = super.writeCharacteristic(characteristic);
        StandInBike bike = StandInBike.of(gatt);
        if (written && bike != null && value != null) {
            bike.onWrite(characteristic, value);
        }
        return written;
    }

    @Implementation
    @Override
    protected void disconnect() {
        StandInBike bike = StandInBike.of(gatt);
        if (bike != null) {
            bike.log("app disconnects");
        }
        super.disconnect();
    }

    @Implementation
    @Override
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        StandInBike bike = StandInBike.of(gatt);
        if (bike == null || !isConnected()
                || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
            return false;
        }
        characteristic.setValue(bike.onRead(characteristic));
        getGattCallback().onCharacteristicRead(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
        return true;
    }
}
