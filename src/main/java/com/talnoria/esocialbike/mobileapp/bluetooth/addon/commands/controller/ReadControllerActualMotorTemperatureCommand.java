package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;

/**
 * Reads the motor temperature from its own characteristic. Unlike the group reads, the constructor
 * sets no command byte to send.
 */
public class ReadControllerActualMotorTemperatureCommand extends ControllerBleCommand<Float, List<Object>>
{
    /**
     * Actual Motor Temperature variable.
     */
    private Float actualMotorTemperature;
    /**
     * The length of the response to the command.
     */
    private int responseLength = 2;

    /**
     * Instantiates a new Read Controller Actual Motor Temperature command.
     */
    public ReadControllerActualMotorTemperatureCommand()
    {
        super();
        setName("READ_ACTUAL_MOTOR_TEMPERATURE");
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService controllerBleService) {
        return controllerBleService.getMOTOR_ACTUAL_TEMPERATURE_UUID();
    }

    /**
     * Parse.
     *
     * @return the Actual Motor Temperature as a float.
     */
    @Override
    public Float parse()
    {
        DataConversionHelper dataConversionHelper = new DataConversionHelper();

        // A response that fails the 2-byte length check yields null. Save then leaves the target's
        // temperature untouched.
        if (!FormatUtils.checkCorrectLength(getResponse(), responseLength))
        {
            actualMotorTemperature = null;
        } else
        {
            // This uses the same helper and flags as the temperature protection limit in
            // ReadControllerGroup6CCommand, so both values go through one conversion.
            actualMotorTemperature = DataConversionHelper.fromLSBByteArrayToUnsignedFloat(getResponse(), true, false);
        }
        return actualMotorTemperature;
    }

    /**
     * Save.
     *
     * @param callbackTargetEntities The list of target Connected Bike entities to save data
     */
    @Override
    public void save(List<Object> callbackTargetEntities)
    {
        // Only ControllerLiveDataEntity targets are written. Other objects in the list are
        // ignored.
        for (Object object : callbackTargetEntities) {
            if (object instanceof ControllerLiveDataEntity)
            {
                if (actualMotorTemperature != null)
                {
                    ((ControllerLiveDataEntity) object).setActualMotorTemperature(actualMotorTemperature);
                }
            }
        }
    }

}
