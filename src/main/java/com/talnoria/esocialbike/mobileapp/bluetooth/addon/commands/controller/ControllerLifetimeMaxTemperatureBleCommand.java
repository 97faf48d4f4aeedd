/*
 * Reads the highest temperature the controller has reached over its lifetime. parse() converts a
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
 * Command for receiving the lifetime high temperature reached by the controller
 */

public class ControllerLifetimeMaxTemperatureBleCommand extends ControllerBleCommand<Float, List<Object>> {
    /**
     * Only a two-byte response is converted; any other length gives null.
     */
    private int expectedLength = 2;

    private Float maxTemperature;

    public ControllerLifetimeMaxTemperatureBleCommand() {
        super();

        setName("LIFETIME_CONTROLLER_TEMPERATURE");
        setData(new byte[]{(byte) 0x7C});
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService controllerBleService) {
        return controllerBleService.getLIFETIME_MAXIMUM_CONTROLLER_TEMPERATURE_UUID();
    }

    @Override
    public Float parse() {
        // The helper is created before the length check and goes unused when the check fails.
        DataConversionHelper dataConversionHelper = new DataConversionHelper();
        if (FormatUtils.checkCorrectLength(getResponse(), expectedLength)) {
            // The flags match those of the actual-temperature command, so both readings are
            // decoded the same way.
            maxTemperature = dataConversionHelper.fromLSBByteArrayToUnsignedFloat(getResponse(), true, false);
        } else {
            maxTemperature = null;
        }
        return maxTemperature;
    }

    @Override
    public void save(List<Object> liveDataList) {
        for (Object liveData : liveDataList) {
            if (liveData instanceof ControllerLiveDataEntity) {
                // Skipping null keeps the entity's previous maximum when a response was malformed.
                if (maxTemperature != null) {
                    ((ControllerLiveDataEntity) liveData).setMaxControllerTemperature(maxTemperature);
                }
            }
        }
    }
}
