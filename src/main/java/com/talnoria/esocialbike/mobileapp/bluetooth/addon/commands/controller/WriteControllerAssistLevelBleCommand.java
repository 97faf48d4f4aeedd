/*
 * Writes a one-byte assist level to the controller: setData builds the payload that getData hands
 * out, and no response is decoded or saved.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.CommandType;

import java.util.List;

public class WriteControllerAssistLevelBleCommand extends ControllerBleCommand<Integer, List<Object>> {

    /**
     * Null until setData is called, so getData returns null before then.
     */
    private byte[] data2;

    public WriteControllerAssistLevelBleCommand() {
        super();

        setName(CommandType.WRITE_CONTROLLER_ASSIST_LEVEL.name());
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(final ControllerBleService service) {
        return service.getSetControllerActualAssistLevelUuid128();
    }

    @Override
    public byte[] getData() {
        return data2;
    }

    /**
     * Set write data array.
     */
    public void setData(final int level) {
        // Only the low eight bits survive the cast, so level 257 is sent as 1 and 255 as the byte
        // 0xFF.
        this.data2 = new byte[]{(byte) level};
    }

    @Override
    public Integer parse() {
        return null;
    }

    @Override
    public void save(List<Object> toBeSaved) {
    }

}
