/*
 * Reads the controller's current temperature from the characteristic supplied by
 * ControllerBleService. parse() converts a two-byte response into a Float through
 * DataConversionHelper, with the first flag true, and keeps it in a field. save() then copies that
 * field into every ControllerLiveDataEntity in the list, so parse() must run before save(). A null
 * result leaves the entities unchanged.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;

/**
 * Command for receiving the actual controller temperature
 */

public class ActualControllerTemperatureBleCommand extends ControllerBleCommand<Float, List<Object>> {
    /**
     * Only a two-byte response is converted; any other length gives a null temperature.
     */
    private int expectedLength = 2;

    private Float controllerTemperature;

    public ActualControllerTemperatureBleCommand() {
        super();

        setName("ACTUAL_CONTROLLER_TEMPERATURE");
        setData(new byte[]{(byte) 0x61});
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService controllerBleService) {
        return controllerBleService.getCONTROLLER_ACTUAL_TEMPERATURE_UUID();
    }

    @Override
    public Float parse() {
        // The helper is created even when the length check fails and it goes unused.
        DataConversionHelper dataConversionHelper = new DataConversionHelper();
        if (FormatUtils.checkCorrectLength(getResponse(), expectedLength)) {
            // This passes true as the first flag, unlike the addon cell-voltage commands, which
            // pass false.
            controllerTemperature = dataConversionHelper.fromLSBByteArrayToUnsignedFloat(getResponse(), true, false);
        } else {
            controllerTemperature = null;
        }
        return controllerTemperature;
    }

    @Override
    public void save(List<Object> liveDataList) {
        for (Object liveData : liveDataList) {
            if (liveData instanceof ControllerLiveDataEntity) {
                // Skipping null keeps the value an entity already holds when a response was
                // malformed.
                if (controllerTemperature != null) {
                    ((ControllerLiveDataEntity) liveData).setControllerActualTemperature(controllerTemperature);
                }
            }
        }
    }
}
