package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * Reads the motor input voltage from its own characteristic. No command byte is set.
 */
public class ReadControllerMotorInputVoltageCommand extends ControllerBleCommand<Short, List<Object>>
{
    /**
     * Motor Input Voltage variable.
     */
    private Short motorInputVoltage;
    /**
     * The length of the response to the command.
     */
    private int responseLength = 2;

    /**
     * Instantiates a new Read Controller Motor Input Voltage command.
     */
    public ReadControllerMotorInputVoltageCommand()
    {
        super();
        setName("READ_MOTOR_INPUT_VOLTAGE");
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService controllerBleService) {
        return controllerBleService.getMOTOR_ACTUAL_INPUT_VOLTAGE_UUID();
    }

    /**
     * Parse.
     *
     * @return the Motor Input Voltage as a short.
     */
    @Override
    public Short parse()
    {
        // A response failing the 2-byte check gives null. Save then leaves the target unchanged.
        if (!FormatUtils.checkCorrectLength(getResponse(), responseLength))
        {
            motorInputVoltage = null;
        } else
        {
            // Signed little-endian 16-bit value. For example, bytes 0x10, 0x0E give 0x0E10 = 3600.
            motorInputVoltage = ByteBuffer.wrap(getResponse()).order(ByteOrder.LITTLE_ENDIAN).getShort();
        }
        return motorInputVoltage;
    }

    /**
     * Save.
     *
     * @param callbackTargetEntities The list of target Connected Bike entities to save data
     */
    @Override
    public void save(List<Object> callbackTargetEntities)
    {
        for (Object object : callbackTargetEntities) {
            if (object instanceof ControllerLiveDataEntity)
            {
                if (motorInputVoltage != null)
                {
                    // The entity stores an Integer, so the Short is widened without changing its
                    // value.
                    Integer motorInputVoltageToBeStored = motorInputVoltage!=null? new Integer(motorInputVoltage):null;
                    ((ControllerLiveDataEntity) object).setActualMotorInputVoltage(motorInputVoltageToBeStored);
                }
            }
        }
    }

}
