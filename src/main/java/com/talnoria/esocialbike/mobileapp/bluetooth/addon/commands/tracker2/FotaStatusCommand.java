/*
 * Carries the FOTA_STATUS command, whose reply is decoded into an ESB_BLE_FOTA_STATUS taken from
 * the parser package rather than from BLE_FOTA_Lib. parse passes the response bytes through
 * unchanged, so decoding happens only when a caller invokes the static deserialize.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.Tracker2BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib.EXCEPTION_BLE_FOTA;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESB_BLE_FOTA_STATUS;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.Tracker2BleService;

import java.util.List;

/**
 * FOTA_STATUS command to get firmware install status
 */
public class FotaStatusCommand extends Tracker2BleCommand<byte[], List<Object>> {

    public static final String COMMAND_NAME = "FOTA_STATUS";

    public FotaStatusCommand() {
        setName(COMMAND_NAME);
        setWaitResponse(false);
    }

    public static ESB_BLE_FOTA_STATUS deserialize(byte[] response) {
        ESB_BLE_FOTA_STATUS cmd = null;
        try {
            cmd = new ESB_BLE_FOTA_STATUS();
            cmd.Deserialize(response);
        } catch (EXCEPTION_BLE_FOTA e) {
            e.printStackTrace();
            return null;
        }
        return cmd;
    }

    @Override
    public String getCharacteristicUUID(Tracker2BleService service) {
        // All thirteen Tracker2 commands here pass this same fixed UUID string; the service maps
        // it to the name that is returned.
        return service.getCharacteristicName("60a1c57d-de86-294c-b32a-0e7d8109a177");
    }

    @Override
    public byte[] parse() {
        return getResponse();
    }

    @Override
    public void save(List<Object> parsedResponse) {
    }
}
