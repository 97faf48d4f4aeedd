/*
 * Describes the add-on GATT service to the BLE layer. It supplies service and characteristic
 * UUIDs, returns characteristic values as raw bytes and gives names to known characteristics. A
 * per-instance flag picks the 128-bit or the 16-bit UUID set, and every flag-aware getter reads it
 * on each call, so setShouldUse128Bit must run before UUIDs are taken for a device.
 * BleServicesDictionary copies the static CHARACTERISTIC_MAP into its shared name table.
 * commandIsImplemented asks a BleService whether the service under the current UUID holds the
 * command's characteristic.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.services;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCharacteristicCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleDiscoverableService;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleService;

import java.util.Arrays;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AddonBleService extends BleDiscoverableService<byte[]> {

    /**
     * This tag is also the display name that BleServicesDictionary pairs with UUID_SERVICE_128.
     */
    public static final String SERVICE_TAG = "ADDON_SERVICE";


    /*
    DEFINES FOR CHARACTERISTIC MANAGING(ADD NEW COMMANDS HERE)
     */
    public final static String UUID_READ_BOARD_STATUS_REGISTER_128 = "2cfd9aaa-273c-4ecc-8e69-4990662e2842";

    /**
     * This UUID has no 16-bit counterpart, so its getter returns it whatever the flag says.
     */
    public final static String UUID_SET_UTC_TIME_CHARACTERISTIC = "d76357e3-3e78-4aa1-bca0-e59edd34ba2d";



    public static final String UUID_WRITE_BMS_DATA_128 = "f9b2a6a8-ac48-45cd-be72-bb71e17c41de";
    public static final String UUID_WRITE_BMS_DATA_16 = "0000ffa2-0000-1000-8000-00805f9b34fb";

    // addon services
    public static final String UUID_SERVICE_128 = "d5eeeaaf-9c0e-4368-97b5-3745650ed347";
    public static final String UUID_SERVICE_16 = "0000ffa0-0000-1000-8000-00805f9b34fb";

    public static final String UUID_DATA_128 = "a711f11a-1d1d-44cf-b73b-e317bbae36b0";
    public static final String UUID_DATA_16 = "0000ffa1-0000-1000-8000-00805f9b34fb";

    public static final String UUID_WRITE_VALUE_TIMESTAMP_128 = "e0f55643-92a8-4f0b-8a7e-ac8cb7f971dc";
    public static final String UUID_WRITE_VALUE_TIMESTAMP_16 = "0000ffa3-0000-1000-8000-00805f9b34fb";

    /**
     * The keys are 128-bit UUIDs only, so in 16-bit mode getCharacteristicName returns UNKNOWN for
     * the 16-bit UUIDs.
     */
    public static final HashMap<String, String> CHARACTERISTIC_MAP = new HashMap<>();

    /*
        static init
     */
    static {
        CHARACTERISTIC_MAP.put(UUID_WRITE_VALUE_TIMESTAMP_128, "WRITE");
        CHARACTERISTIC_MAP.put(UUID_WRITE_BMS_DATA_128, "UUID_WRITE_BMS_DATA");
        CHARACTERISTIC_MAP.put(UUID_READ_BOARD_STATUS_REGISTER_128, "UUID_READ_BOARD_STATUS_REGISTER_128");
        CHARACTERISTIC_MAP.put(UUID_SET_UTC_TIME_CHARACTERISTIC, "UUID_SET_UTC_TIME_CHARACTERISTIC");
    }

    // selects between the 128-bit and the 16-bit UUID sets
    private boolean use128BitUuids = true;

    public static final String UNKNOWN = "Unknown";


    private static final String className = AddonBleService.class.getName();



    @Override
    public String getName() {
        return className;
    }



    @Override
    protected byte[] parse(BluetoothGattCharacteristic characteristic) {
        // The value is handed on as given, with no decoding; for example, bytes 0x10 and 0xFF
        // later print through getDataString as "[16, -1]".
        return characteristic.getValue();
    }

    @Override
    public String getServiceUUID() {
        // The flag starts true, so the 128-bit service UUID is used until
        // setShouldUse128Bit(false) is called.
        return use128BitUuids ? UUID_SERVICE_128 : UUID_SERVICE_16;
    }

    @Override
    public String getDataUUID() {
        return use128BitUuids ? UUID_DATA_128 : UUID_DATA_16;
    }

    public String getWriteValueTimestampUUID() {
        return use128BitUuids ? UUID_WRITE_VALUE_TIMESTAMP_128 : UUID_WRITE_VALUE_TIMESTAMP_16;
    }

    public String getWriteBmsDataUUID() {
        return use128BitUuids ? UUID_WRITE_BMS_DATA_128 : UUID_WRITE_BMS_DATA_16;
    }



    /**
     * This getter is static and ignores the flag, unlike the instance getters above it.
     */
    public static String getUuidReadBoardStatusRegister128() {
        return UUID_READ_BOARD_STATUS_REGISTER_128;
    }

    public String getUuidSetUtcTimeCharacteristic() {
        return UUID_SET_UTC_TIME_CHARACTERISTIC;
    }



    @Override
    public String getDataString() {
        // Arrays.toString prints signed decimal bytes inside brackets, and prints "null" if
        // getData returns null.
        return Arrays.toString(getData());
    }

    /**
     * This changes the result of getServiceUUID, getDataUUID and the two write getters, but not
     * the two fixed-UUID getters.
     */
    public void setShouldUse128Bit(boolean use128) {
        use128BitUuids = use128;
    }

    @Override
    public boolean onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
        return super.onCharacteristicRead(characteristic);
    }

    @Override
    public String getCharacteristicName(String characteristicUUID) {
        // A UUID that is null or unmapped fails containsKey and yields UNKNOWN instead of null.
        return !CHARACTERISTIC_MAP.containsKey(characteristicUUID) ? UNKNOWN : CHARACTERISTIC_MAP.get(characteristicUUID);
    }

    public boolean commandIsImplemented(BleService bleService, AddonBleCharacteristicCommand command) {
        // The service UUID follows the current flag, so the same command can be found in one mode
        // and not in the other; the characteristic UUID comes from the command, which is given
        // this instance.
        return bleService.checkGattCharacteristic(this.getServiceUUID(), command.getCharacteristicUUID(this));
    }
}
