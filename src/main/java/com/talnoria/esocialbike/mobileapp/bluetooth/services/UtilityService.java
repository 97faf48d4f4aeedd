/*
 * Describes a utility GATT service with one fixed 128-bit service UUID and three private
 * characteristic UUIDs. The characteristic UUIDs are reached only through instance getters, which
 * the UtilityCommand objects use via getCharacteristicUUID(this) in commandIsImplemented. Values
 * stay raw bytes and no data characteristic is declared. The name map is private, so
 * getCharacteristicName is the only way to read these names.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.services;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.utility.UtilityCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleDiscoverableService;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleService;

import java.util.Arrays;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class UtilityService extends BleDiscoverableService<byte[]>{

    public static final String SERVICE_TAG = "UTILITY_SERVICE";

    public static final String UUID_SERVICE_128 = "8803a670-aaba-4621-a327-9905b4e26357";

    /**
     * This must be created before the static block runs, and field initializers and static blocks
     * run in textual order, so the block has to stay below this line.
     */
    private static final HashMap<String, String> characteristicNames = new HashMap<>();

    private static final String className = UtilityService.class.getName();

    /*
    DEFINES FOR CHARACTERISTIC MANAGING(ADD NEW COMMANDS HERE)
     */
    public String getUuidBoardStatusRegister() {
        // The getters can refer to the constants declared below them, because those are
        // compile-time constant strings.
        return UUID_BOARD_STATUS_REGISTER;
    }

    public String getUuidResetBoard() {
        return UUID_RESET_BOARD;
    }

    public String getUuidSetTimeUtc() {
        return UUID_SET_TIME_UTC;
    }

    private static final String UUID_BOARD_STATUS_REGISTER = "c2cd6570-cdad-494b-8c8c-d580a5a1a75e";
    private static final String UUID_RESET_BOARD = "84b74a4d-a113-4980-ae61-101255bb7faa";
    private static final String UUID_SET_TIME_UTC = "579f29e4-f2d6-40a3-a6b6-068ef94fad6e";

    static {
        characteristicNames.put(UUID_BOARD_STATUS_REGISTER, "UUID_BOARD_STATUS_REGISTER");
        characteristicNames.put(UUID_RESET_BOARD, "UUID_RESET_BOARD");
        characteristicNames.put(UUID_SET_TIME_UTC, "UUID_SET_TIME_UTC");
    }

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
    public String getCharacteristicName(String characteristicUUID) {
        // Returns "Unknown" for a null or unmapped UUID.
        return !characteristicNames.containsKey(characteristicUUID) ? "Unknown" : characteristicNames.get(characteristicUUID);
    }

    @Override
    public String getDataString() {
        // Prints the bytes as a bracketed signed decimal list.
        return Arrays.toString(getData());
    }

    public boolean commandIsImplemented(BleService bleService, UtilityCommand command){
        // The lookup uses the fixed service UUID, and the command gives its characteristic UUID
        // when passed this instance.
        return bleService.checkGattCharacteristic(this.getServiceUUID(), command.getCharacteristicUUID(this));
    }
}
