/*
 * Reads the highest current the controller has reached over its lifetime. parse() reads a two-byte
 * response as an unsigned little-endian value and keeps it as an Integer. save() copies that field
 * into every ControllerLiveDataEntity in the list, so parse() must run first. A null result leaves
 * the entities unchanged.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * Command for receiving the lifetime high current reached by the controller
 */

public class ControllerLifetimeMaxCurrentBleCommand extends ControllerBleCommand<Integer, List<Object>> {
    /**
     * Only a two-byte response is decoded; any other length gives null.
     */
    private int expectedLength = 2;

    private Integer maxCurrent;

    public ControllerLifetimeMaxCurrentBleCommand() {
        super();

        setName("LIFETIME_CONTROLLER_CURRENT");
        setData(new byte[]{(byte) 0x7E});
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService controllerBleService) {
        return controllerBleService.getLIFETIME_MAXIMUM_CONTROLLER_CURRENT_UUID();
    }

    @Override
    public Integer parse() {
        if (FormatUtils.checkCorrectLength(getResponse(), expectedLength)) {
            // getShort() is signed, and the mask turns it unsigned. FF FF becomes 65535 instead of
            // -1, and 2C 01 becomes 300.
            maxCurrent = ByteBuffer.wrap(getResponse()).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
        } else {
            maxCurrent = null;
        }
        return maxCurrent;
    }

    @Override
    public void save(List<Object> liveDataList) {
        for (Object liveData : liveDataList) {
            if (liveData instanceof ControllerLiveDataEntity) {
                // A null value is skipped so a malformed response keeps the stored maximum intact.
                if (maxCurrent != null) {
                    ((ControllerLiveDataEntity) liveData).setMaxControllerCurrent(maxCurrent);
                }
            }
        }
    }
}
