/*
 * Defines the MCU_DYNAMIC1 command, whose raw reply bytes come back from parse and are decoded on
 * demand into an ESB_BLE_APP_MCU_DYNAMIC_1 by the static deserialize. The class also fixes its
 * hash code, so all instances share one hash value.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.Tracker2BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_MCU_DYNAMIC_1;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.EXCEPTION_BLE_ESB;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.Tracker2BleService;

import java.util.List;

/**
 * MCU_DYNAMIC1 command
 */
public class McuDynamic1Command extends Tracker2BleCommand<byte[], List<Object>> {

    public static final String COMMAND_NAME = "MCU_DYNAMIC1";

    public McuDynamic1Command() {
        setName(COMMAND_NAME);
        setWaitResponse(false);
    }

    public static ESB_BLE_APP_MCU_DYNAMIC_1 deserialize(byte[] response) {
        ESB_BLE_APP_MCU_DYNAMIC_1 mcuEv = null;
        try {
            mcuEv = new ESB_BLE_APP_MCU_DYNAMIC_1();
            // On EXCEPTION_BLE_ESB the stack trace is printed and null is returned.
            mcuEv.Deserialize(response);
        } catch (EXCEPTION_BLE_ESB e) {
            e.printStackTrace();
            return null;
        }
        return mcuEv;
    }

    @Override
    public String getCharacteristicUUID(Tracker2BleService service) {
        return service.getCharacteristicName("60a1c57d-de86-294c-b32a-0e7d8109a177");
    }

    @Override
    public byte[] parse() {
        return getResponse();
    }

    @Override
    public void save(List<Object> parsedResponse) {

    }

    @Override
    public int hashCode() {
        // A constant that ignores every field, so hash-based collections place all
        // McuDynamic1Command instances in the same bucket; equality itself still follows equals.
        return 23;
    }
}
