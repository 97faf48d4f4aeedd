/*
 * Fetches static battery data from the tracker: parse returns the raw bytes and save stores
 * nothing. The static deserialize turns those bytes into an ESB_BLE_APP_BMS_STATIC. Unlike the
 * other battery commands here, it keeps the inherited hashCode.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.Tracker2BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_BMS_STATIC;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.EXCEPTION_BLE_ESB;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.Tracker2BleService;

import java.util.List;

/**
 * Battery static data command, parsed directly with the parser in BLE_ESB_Lib.
 */
public class BmsStaticCommand extends Tracker2BleCommand<byte[], List<Object>> {

    public static final String COMMAND_NAME = "BMS_STATIC";

    public BmsStaticCommand() {
        super();

        setName(COMMAND_NAME);
        setWaitResponse(false);
    }

    /**
     * Returns null when Deserialize throws EXCEPTION_BLE_ESB, after printing the stack trace;
     * exceptions of other types still pass to the caller, who must also check for null.
     */
    public static ESB_BLE_APP_BMS_STATIC deserialize(final byte[] data) {
        ESB_BLE_APP_BMS_STATIC response = null;
        try {
            response = new ESB_BLE_APP_BMS_STATIC();
            response.Deserialize(data);
        } catch (EXCEPTION_BLE_ESB e) {
            e.printStackTrace();
            return null;
        }
        return response;
    }

    @Override
    public String getCharacteristicUUID(final Tracker2BleService service) {
        // Uses the same fixed UUID string as the other tracker2 commands, resolved to a name
        // through the service.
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
