/*
 * Describes the tracker GATT service with fixed 128-bit UUIDs and returns characteristic values as
 * raw bytes. The data characteristic is also the alarm-notification characteristic, so the two
 * names share one UUID. BleServicesDictionary copies the static CHARACTERISTIC_MAP under
 * TRACKER_SERVICE, and commandIsImplemented asks a BleService whether a TrackerBleCommand's
 * characteristic exists under this service.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.services;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.TrackerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleDiscoverableService;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleService;

import java.util.Arrays;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class TrackerBleService extends BleDiscoverableService<byte[]> {
    public static final String SERVICE_TAG = "TRACKER_SERVICE";

    public static final String UUID_SERVICE_128 = "7ed35413-9069-4904-9578-2f76fd916a4d";

    public static final String UUID_DATA_128 = "574a23ff-b6ae-40ec-a702-f4782054a5d2";

    public static final String UUID_GET_SET_STATUS_128 = "3c2c2c5f-504c-4320-92fc-86033235c33e";
    public static final String UUID_ADDON_STATUS_128 = "486b44e3-0572-40ec-aacc-2fc52a408e40";

    //BikeInAlarm
    public static final String UUID_SECURITY_NOTIFY_128 = UUID_DATA_128;


    //registration UUID
    public static final String UUID_TRACKER_GET_SET_REGISTRATION_128 = "1f4a7916-6ca1-4143-a791-828c9d590464";
    /**
     * It holds four distinct keys, filled by the static block below, and is public and mutable.
     */
    public static final HashMap<String, String> CHARACTERISTIC_MAP = new HashMap<>();

    public static final String UNKNOWN = "Unknown";


    /*
      DEFINES FOR CHARACTERISTIC MANAGING(ADD NEW COMMANDS HERE)
       */
    public String getUuidAddonStatus() {
        return UUID_ADDON_STATUS_128;
    }


    public String getUuidGetSetStatus() {
        return UUID_GET_SET_STATUS_128;
    }



    public String getUuidSecurityNotifyBikeInAlarm() {
        return UUID_SECURITY_NOTIFY_128;
    }


    public String getUuidTrackerGetSetRegistration() {
        return UUID_TRACKER_GET_SET_REGISTRATION_128;
    }

    /*
    static init
     */
    static {
        CHARACTERISTIC_MAP.put(UUID_GET_SET_STATUS_128, "UUID_GET_SET_STATUS");
        CHARACTERISTIC_MAP.put(UUID_ADDON_STATUS_128, "UUID_ADDON_STATUS");
        // Because this key equals UUID_DATA_128, the data characteristic is named
        // SECURITY_NOTIFY_BIKE_IN_ALARM wherever names are looked up.
        CHARACTERISTIC_MAP.put(UUID_SECURITY_NOTIFY_128, "SECURITY_NOTIFY_BIKE_IN_ALARM");
        CHARACTERISTIC_MAP.put(UUID_TRACKER_GET_SET_REGISTRATION_128, "UUID_TRACKER_GET_SET_REGISTRATION");
    }


    private static final String className = TrackerBleService.class.getName();

    @Override
    public String getName() {
        // Returns the fully qualified class name, not SERVICE_TAG.
        return className;
    }

    @Override
    protected byte[] parse(BluetoothGattCharacteristic characteristic) {
        // Returns the bytes without parsing, so callers decode the payload themselves.
        return characteristic.getValue();
    }

    @Override
    public String getServiceUUID() {
        return UUID_SERVICE_128;
    }

    @Override
    public String getDataUUID() {
        // Returns the same UUID as getUuidSecurityNotifyBikeInAlarm.
        return UUID_DATA_128;
    }

    @Override
    public String getDataString() {
        // Prints, for example, bytes 1 and 0xFE as "[1, -2]", or "null" when there is no data.
        return Arrays.toString(getData());
    }

    @Override
    public boolean onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
        return super.onCharacteristicRead(characteristic);
    }

    @Override
    public String getCharacteristicName(String characteristicUUID) {
        // Returns UNKNOWN for a null or unmapped UUID, never null.
        return !CHARACTERISTIC_MAP.containsKey(characteristicUUID) ? UNKNOWN : CHARACTERISTIC_MAP.get(characteristicUUID);
    }

    public boolean commandIsImplemented(BleService bleService, TrackerBleCommand command){
        // The service UUID is fixed here, so the result depends only on the command's
        // characteristic and on what the BleService has discovered.
        return bleService.checkGattCharacteristic(this.getServiceUUID(), command.getCharacteristicUUID(this));
    }
}
