/*
 * Reads the controller's torque sensor voltage from a one-byte response. parse() treats that byte
 * as unsigned, multiplies it by 100 and keeps the Integer in a field. save() copies that field
 * into every ControllerLiveDataEntity in the list, so parse() must run first. A response of any
 * length other than one byte gives null and leaves the entities unchanged.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;

/**
 * Command for receiving the actual controller's torque sensor voltage
 */

public class ControllerTorqueSensorVoltageBleCommand extends ControllerBleCommand<Integer, List<Object>> {
    /**
     * The value fits in one byte, so longer responses are rejected as null.
     */
    private int expectedLength = 1;

    private Integer torqueSensorVoltage;

    public ControllerTorqueSensorVoltageBleCommand() {
        super();

        setName("CONTROLLER_TORQUE_SENSOR_VOLTAGE");
        setData(new byte[]{(byte) 0x7B});
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService controllerBleService) {
        return controllerBleService.getACTUAL_CONTROLLER_TORQUE_SENSOR_VOLTAGE_UUID();
    }

    @Override
    public Integer parse() {
        if (FormatUtils.checkCorrectLength(getResponse(), expectedLength)) {
            // Read the byte and scale it by 100 to move the decimal point
            torqueSensorVoltage = (getResponse()[0] & 0xFF) * 100;
        } else {
            torqueSensorVoltage = null;
        }
        return torqueSensorVoltage;
    }

    @Override
    public void save(List<Object> liveDataList) {
        for (Object liveData : liveDataList) {
            if (liveData instanceof ControllerLiveDataEntity) {
                // A null reading is skipped so a malformed response keeps the stored voltage.
                if (torqueSensorVoltage != null) {
                    ((ControllerLiveDataEntity) liveData).setActualControllerTorqueSensorVoltage(torqueSensorVoltage);
                }
            }
        }
    }
}
