/*
 * Reads the highest temperature the motor has reached over its lifetime. parse() converts a
 * two-byte response into a Float through DataConversionHelper, with the first flag true, and keeps
 * it in a field. save() copies that field into every ControllerLiveDataEntity in the list, so
 * parse() must run before save(). A null result leaves the entities unchanged.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;

/**
 * Command for receiving the lifetime high temperature reached by the motor
 */

public class MotorLifetimeMaxTemperatureBleCommand extends ControllerBleCommand<Float, List<Object>> {
    /**
     * Only two-byte responses are converted; other lengths give null.
     */
    private int expectedLength = 2;

    private Float maxMotorTemperature;

    public MotorLifetimeMaxTemperatureBleCommand() {
        super();

        setName("LIFETIME_MAX_MOTOR_TEMPERATURE");
        setData(new byte[]{(byte) 0x7D});
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService controllerBleService) {
        return controllerBleService.getLIFETIME_MAXIMUM_MOTOR_TEMPERATURE_UUID();
    }

    @Override
    public Float parse() {
        if (FormatUtils.checkCorrectLength(getResponse(), expectedLength)) {
            // The conversion is called on the class here, while the other temperature commands
            // call it on a new helper instance; the flags are the same.
            maxMotorTemperature = DataConversionHelper.fromLSBByteArrayToUnsignedFloat(getResponse(), true, false);
        } else {
            maxMotorTemperature = null;
        }
        return maxMotorTemperature;
    }

    @Override
    public void save(List<Object> liveDataList) {
        for (Object liveData : liveDataList) {
            if (liveData instanceof ControllerLiveDataEntity) {
                // A null value is skipped so the entity keeps its previous maximum motor
                // temperature.
                if (maxMotorTemperature != null) {
                    ((ControllerLiveDataEntity) liveData).setMaxMotorTemperature(maxMotorTemperature);
                }
            }
        }
    }
}
