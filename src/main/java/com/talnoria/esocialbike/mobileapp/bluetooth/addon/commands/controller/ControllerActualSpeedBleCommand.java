/*
 * Reads the controller speed and spreads it beyond the live data. parse() converts a two-byte
 * response through DataConversionHelper.fromByteArrayToKilometersHour and keeps the Float in a
 * field. save() writes it into every ControllerLiveDataEntity and reports it, divided by 3.6, to
 * RideTimeManager and CaloriesManager. parse() must run before save(), and a null speed updates
 * nothing.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.util.manager.CaloriesManager;
import com.talnoria.esocialbike.mobileapp.util.manager.RideTimeManager;

import java.util.List;

/**
 * Command for receiving the actual controller speed
 */

public class ControllerActualSpeedBleCommand extends ControllerBleCommand<Float, List<Object>> {
    /**
     * Responses that are not exactly two bytes give a null speed, so nothing is reported.
     */
    private int expectedLength = 2;

    private Float speed;

    public ControllerActualSpeedBleCommand() {
        super();

        setName("CONTROLLER_ACTUAL_SPEED");
        setData(new byte[]{(byte) 0x65});
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService controllerBleService) {
        return controllerBleService.getCONTROLLER_ACTUAL_SPEED_UUID();
    }

    @Override
    public Float parse() {
        if (FormatUtils.checkCorrectLength(getResponse(), expectedLength)) {
            speed = DataConversionHelper.fromByteArrayToKilometersHour(getResponse());
        } else {
            speed = null;
        }
        return speed;
    }

    @Override
    public void save(List<Object> liveDataList) {
        for (Object liveData : liveDataList) {
            if (liveData instanceof ControllerLiveDataEntity) {
                // The managers are called once per matching entity, so two
                // ControllerLiveDataEntity objects in the list report the same speed twice.
                if (speed != null) {
                    ((ControllerLiveDataEntity) liveData).setControllerActualSpeed(speed);

                    // Dividing by 3.6 converts km/h to m/s, so 18 becomes 5. The same figure goes
                    // to both managers.
                    RideTimeManager.get().reportNewSpeed(false, speed / 3.6f);

                    // Report the new speed for the calories manager
                    CaloriesManager.get().reportNewSpeed(speed / 3.6f);
                }
            }
        }
    }
}
