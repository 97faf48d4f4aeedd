/*
 * Names the FOTA_DATA_REQUEST command for Tracker2 and resolves its characteristic through the
 * service. The response stays raw: parse returns the stored bytes, and a caller decodes them
 * itself with the static deserialize, which fills a BLE_FOTA_DATA_REQ.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.Tracker2BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib.BLE_FOTA_DATA_REQ;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib.EXCEPTION_BLE_FOTA;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.Tracker2BleService;

import java.util.List;

/**
 * FOTA_DATA_REQUEST command
 */
public class FotaDataRequestCommand extends Tracker2BleCommand<byte[], List<Object>> {

    public static final String COMMAND_NAME = "FOTA_DATA_REQUEST";

    public FotaDataRequestCommand() {
        setName(COMMAND_NAME);
        setWaitResponse(false);
    }

    public static BLE_FOTA_DATA_REQ deserialize(byte[] response) {
        BLE_FOTA_DATA_REQ req = null;
        try {
            req = new BLE_FOTA_DATA_REQ();
            // Decoding failures surface as EXCEPTION_BLE_FOTA, not the ESB exception caught by the
            // action and MCU commands; they are printed and yield null.
            req.Deserialize(response);
        } catch (EXCEPTION_BLE_FOTA e) {
            e.printStackTrace();
            return null;
        }
        return req;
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
}
