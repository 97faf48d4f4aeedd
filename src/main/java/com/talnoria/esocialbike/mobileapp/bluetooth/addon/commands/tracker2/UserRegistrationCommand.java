/*
 * A tracker command that holds a registration flag fixed at construction and gets its
 * characteristic from the tracker service by a fixed UUID string. It returns the raw response
 * bytes as its parsed value. A static helper turns bytes into an ESB_BLE_APP_ACTION_RESPONSE.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.Tracker2BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_ACTION_RESPONSE;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.EXCEPTION_BLE_ESB;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.Tracker2BleService;

import java.util.List;

public class UserRegistrationCommand extends Tracker2BleCommand<byte[], List<Object>> {

    public static final String COMMAND_NAME = "USER_REGISTRATION_COMMAND" ;

    private final boolean registered;

    public UserRegistrationCommand(boolean isRegisteredCommand) {
        this.setName(COMMAND_NAME);
        // The flag is set after the base settings and never changes afterwards, so isRegistered
        // reports the constructor argument for the whole life of the command.
        this.setWaitResponse(false);

        this.registered = isRegisteredCommand;
    }

    @Override
    public String getCharacteristicUUID(Tracker2BleService service) {
        // The service maps this UUID string to the value returned, rather than the string being
        // returned as is.
        return service.getCharacteristicName("60a1c57d-de86-294c-b32a-0e7d8109a177");
    }

    public boolean isRegistered() {
        return registered;
    }

    @Override
    public byte[] parse() {
        return getResponse();
    }

    @Override
    public void save(List<Object> objects) {

    }

    /**
     * When Deserialize raises EXCEPTION_BLE_ESB, the stack trace is printed and null is returned
     * instead of throwing, so callers must check for null.
     */
    public static ESB_BLE_APP_ACTION_RESPONSE deserialize(byte[] data) {
        try {
            // deserialize the array read to fill ESB_BLE_APP_ACTION_RESPONSE object that will get the fields from the deserialization
            ESB_BLE_APP_ACTION_RESPONSE response = new ESB_BLE_APP_ACTION_RESPONSE();
            response.Deserialize(data);
            return response;
        } catch (EXCEPTION_BLE_ESB e) {
            e.printStackTrace();
            return null;
        }
    }
}
