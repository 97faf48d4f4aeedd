/*
 * Switches anti-theft on or off on the tracker: the wanted state is fixed at construction, parse
 * returns the raw reply and save stores nothing. Replies are decoded with the static deserialize
 * into an ESB_BLE_APP_ACTION_RESPONSE, the same type AlarmResetCommand uses.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.Tracker2BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_ACTION_RESPONSE;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.EXCEPTION_BLE_ESB;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.Tracker2BleService;

import java.util.List;

/**
 * Simple class for Anti theft command
 */
public class AntiTheftCommand extends Tracker2BleCommand<byte[], List<Object>> {

    public static final String COMMAND_NAME = "CMD_ANTITHEFT";
    /**
     * Final, so each command instance stands for one state, and a change of state needs a new
     * command.
     */
    private final boolean enabled;

    public AntiTheftCommand(final boolean enabled) {
        super();

        setName(COMMAND_NAME);
        setWaitResponse(false);

        this.enabled = enabled;
    }

    /**
     * On EXCEPTION_BLE_ESB the stack trace is printed and null is returned, so callers must handle
     * null; a failed decode never hands back the partly filled response object.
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
        return service.getCharacteristicName("60a1c57d-de86-294c-b32a-0e7d8109a177");
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public byte[] parse() {
        return getResponse();
    }

    @Override
    public void save(List<Object> toBeSaved) {
    }
}
