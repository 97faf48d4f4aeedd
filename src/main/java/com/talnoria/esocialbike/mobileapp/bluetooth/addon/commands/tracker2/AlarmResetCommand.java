/*
 * Sends an alarm reset on the tracker's characteristic; parse returns the raw reply and save
 * stores nothing. The reply is decoded separately through the static deserialize, which turns the
 * bytes into an ESB_BLE_APP_ACTION_RESPONSE.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.Tracker2BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_ACTION_RESPONSE;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.EXCEPTION_BLE_ESB;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.Tracker2BleService;

import java.util.List;

/**
 * Reset alarm
 */
public class AlarmResetCommand extends Tracker2BleCommand<byte[], List<Object>> {

    public static final String COMMAND_NAME = "ALARM_RESET";

    public AlarmResetCommand() {
        super();

        setName(COMMAND_NAME);
        setWaitResponse(false);
    }

    /**
     * Returns null when Deserialize throws EXCEPTION_BLE_ESB, after printing the stack trace.
     * Exceptions of other types pass through to the caller, and callers must check for null.
     */
    public static ESB_BLE_APP_ACTION_RESPONSE deserialize(final byte[] data) {
        ESB_BLE_APP_ACTION_RESPONSE response = null;
        try {
            response = new ESB_BLE_APP_ACTION_RESPONSE();
            response.Deserialize(data);
        } catch (EXCEPTION_BLE_ESB e) {
            e.printStackTrace();
            return null;
        }
        return response;
    }

    @Override
    public String getCharacteristicUUID(final Tracker2BleService service) {
        // The service maps this fixed UUID string to the name it returns, and the other tracker2
        // commands here pass the same string.
        return service.getCharacteristicName("60a1c57d-de86-294c-b32a-0e7d8109a177");
    }

    @Override
    public byte[] parse() {
        return getResponse();
    }

    @Override
    public void save(List<Object> toBeSaved) {
    }
}
