/*
 * Reads the motor input current from the controller. parse() takes a four-byte response as a
 * signed little-endian int and keeps it in a field. save() copies that field into every
 * ControllerLiveDataEntity in the list, so parse() must run first. A null result, from a response
 * of the wrong length, leaves the entities unchanged.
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
 * Command for receiving the actual motor input current from controller
 */

public class ControllerActualMotorInputCurrentBleCommand extends ControllerBleCommand<Integer, List<Object>> {
    /**
     * Only a response of exactly four bytes is decoded; anything else yields null.
     */
    private int expectedLength = 4;

    private Integer motorInputCurrent;

    public ControllerActualMotorInputCurrentBleCommand() {
        super();

        setName("CONTROLLER_ACTUAL_MOTOR_INPUT");
        setData(new byte[]{(byte) 0x71});
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService controllerBleService) {
        return controllerBleService.getMOTOR_ACTUAL_INPUT_CURRENT_UUID();
    }

    @Override
    public Integer parse() {
        if (FormatUtils.checkCorrectLength(getResponse(), expectedLength)) {
            // The first four bytes are copied and read low byte first, so 10 00 00 00 gives 16 and
            // FF FF FF FF gives -1.
            motorInputCurrent = ByteBuffer.wrap(new byte[]{getResponse()[0], getResponse()[1], getResponse()[2], getResponse()[3]}).order(ByteOrder.LITTLE_ENDIAN).getInt();
        } else {
            motorInputCurrent = null;
        }
        return motorInputCurrent;
    }

    @Override
    public void save(List<Object> liveDataList) {
        for (Object liveData : liveDataList) {
            if (liveData instanceof ControllerLiveDataEntity) {
                // A null current is skipped so a malformed response does not erase a value that
                // was already stored.
                if (motorInputCurrent != null) {
                    ((ControllerLiveDataEntity) liveData).setMotorActualInputCurrent(motorInputCurrent);
                }
            }
        }
    }
}
