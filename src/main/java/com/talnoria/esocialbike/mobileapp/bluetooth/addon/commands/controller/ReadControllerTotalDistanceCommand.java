/*
 * Reads the controller's total distance, decodes it in parse into an Integer kept on the instance,
 * and in save copies it into each ControllerLiveDataEntity and reports it to MileageManager. parse
 * must run before save, because save only acts on the value parse left behind. A fresh command, or
 * one whose response was rejected, holds null, and save then does nothing.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.CommandType;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.util.manager.MileageManager;

import java.util.List;

public class ReadControllerTotalDistanceCommand extends ControllerBleCommand<Integer, List<Object>> {

    private Integer totalDistance;
    /**
     * Length the response must have before it is decoded; any other length makes parse store null.
     */
    private int expectedLength = 2;

    public ReadControllerTotalDistanceCommand() {
        super();

        setName(CommandType.READ_CONTROLLER_TOTAL_DISTANCE.name());
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(final ControllerBleService service) {
        return service.getCONTROLLER_TOTAL_DISTANCE_UUID();
    }

    @Override
    public Integer parse() {
        if (!FormatUtils.checkCorrectLength(getResponse(), expectedLength)) {
            this.totalDistance = null;
        } else {
            this.totalDistance = (int) FormatUtils.convertFromLittleEndianToUnsigned(getResponse());
        }
        return this.totalDistance;
    }

    @Override
    public void save(List<Object> toBeSaved) {
        for (Object object : toBeSaved) {
            if (object instanceof ControllerLiveDataEntity && this.totalDistance != null) {
                ((ControllerLiveDataEntity) object).setTotalDistance(this.totalDistance);
                // Runs once per matching entity, so a list holding two live-data entities reports
                // the same distance twice.
                MileageManager.get().reportNewTotalDistance(this.totalDistance);
            }
        }
    }
}
