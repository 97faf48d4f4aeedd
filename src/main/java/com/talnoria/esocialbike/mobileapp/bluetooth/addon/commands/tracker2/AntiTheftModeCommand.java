/*
 * Sets the tracker's anti-theft mode from an integer code given at construction; parse returns the
 * raw reply and save stores nothing. The static deserialize decodes a reply into an
 * ESB_BLE_APP_ACTION_RESPONSE, as the other action commands here do.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.Tracker2BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_ACTION_RESPONSE;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.EXCEPTION_BLE_ESB;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.Tracker2BleService;

import java.util.List;

/**
 * Simple class for Anti theft mode command
 */
public class AntiTheftModeCommand extends Tracker2BleCommand<byte[], List<Object>> {

    public static final String COMMAND_NAME = "CMD_ANTI_THEFT_MODE_SET";
    /**
     * Final, so a different mode needs a new command instance, and this class puts no range on the
     * code.
     */
    private final int code;

    public AntiTheftModeCommand(final int code) {
        super();

        setName(COMMAND_NAME);
        setWaitResponse(false);

        this.code = code;
    }

    /**
     * Returns null instead of throwing when Deserialize raises EXCEPTION_BLE_ESB, printing the
     * stack trace first; exceptions of other types still propagate.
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
        // Uses the same fixed UUID string as the other tracker2 commands, resolved through the
        // service.
        return service.getCharacteristicName("60a1c57d-de86-294c-b32a-0e7d8109a177");
    }

    public int getCode() {
        return code;
    }

    @Override
    public byte[] parse() {
        return getResponse();
    }

    @Override
    public void save(List<Object> toBeSaved) {
    }
}
