/*
 * Fetches the second dynamic battery block from the tracker: parse returns the raw bytes and save
 * stores nothing. The static deserialize turns those bytes into an ESB_BLE_APP_BMS_DYNAMIC_2. A
 * fixed hashCode gives every instance the same hash.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.Tracker2BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_BMS_DYNAMIC_2;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.EXCEPTION_BLE_ESB;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.Tracker2BleService;

import java.util.List;

/**
 * Battery data command, parsed directly with the parser in BLE_ESB_Lib.
 */
public class BmsDynamic2Command extends Tracker2BleCommand<byte[], List<Object>> {

    public static final String COMMAND_NAME = "BMS_DYNAMIC2";

    public BmsDynamic2Command() {
        super();

        setName(COMMAND_NAME);
        setWaitResponse(false);
    }

    /**
     * Returns null when Deserialize throws EXCEPTION_BLE_ESB, after printing the stack trace, so a
     * block that fails to decode never reaches the caller as an object.
     */
    public static ESB_BLE_APP_BMS_DYNAMIC_2 deserialize(final byte[] data) {
        ESB_BLE_APP_BMS_DYNAMIC_2 response = null;
        try {
            response = new ESB_BLE_APP_BMS_DYNAMIC_2();
            response.Deserialize(data);
        } catch (EXCEPTION_BLE_ESB e) {
            e.printStackTrace();
            return null;
        }
        return response;
    }

    @Override
    public String getCharacteristicUUID(final Tracker2BleService service) {
        return service.getCharacteristicName("60a1c57d-de86-294c-b32a-0e7d8109a177");
    }

    @Override
    public byte[] parse() {
        return getResponse();
    }

    @Override
    public void save(List<Object> toBeSaved) {
    }

    /**
     * Returns 13 for every instance whatever its state, so any two instances hash alike. The value
     * differs from the 14 and 5123 used by the other battery commands here, which keeps their
     * hashes apart.
     */
    @Override
    public int hashCode() {
        return 13;
    }
}
