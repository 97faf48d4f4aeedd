package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.CommandManager;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.ControllerData;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Reads the 11-byte motor block for command byte 0x75: input and output current limits, phase
 * angle and magnets quantity.
 */
public class ReadControllerGroup75Command extends ControllerBleCommand<CommandManager.ControllerGroup75, List<Object>>
{
    /**
     * The controller group 75 data.
     */
    private CommandManager.ControllerGroup75 group75;
    public static final String COMMAND_NAME = "READ_CONTROLLER_GROUP_75";
    /**
     * The length of the response to the command.
     */
    private int responseLength = 11;

    /**
     * Instantiates a new Read Controller Group 75 command.
     */
    public ReadControllerGroup75Command()
    {
        super();
        setName(COMMAND_NAME);
        byte[] commandCode = new byte[1];

        commandCode[0] = (byte) 0x75;
        setData(commandCode);
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService controllerBleService) {
        return controllerBleService.getMOTOR_LIMIT_UUID();
    }

    /**
     * Parse.
     *
     * @return the motor current limits, phase angle and magnets quantity.
     */
    @Override
    public CommandManager.ControllerGroup75 parse()
    {
        // A new object is built on every parse, so group75 stays null only until the first parse;
        // save skips it then.
        group75 = new CommandManager.ControllerGroup75();

        // On a wrong length all four fields are null, and save writes those nulls into
        // ControllerData.
        if (!FormatUtils.checkCorrectLength(getResponse(), responseLength))
        {
            group75.setMotorInputCurrentLimit(null);
            group75.setMotorOutputCurrentLimit(null);
            group75.setMotorPhaseAngle(null);
            group75.setMotorMagnetsQuantity(null);
        } else
        {
            // Parse and set Motor input current limit
            byte[] btDataBytes = Arrays.copyOf(getResponse(), 4);
            // Layout is bytes 0–3 input current, 4–7 output current, 8–9 phase angle and byte 10
            // magnets quantity, which covers all 11 bytes.
            group75.setMotorInputCurrentLimit(DataConversionHelper.fromByteArrayToInteger(btDataBytes));
            // Parse and set Motor output current limit
            btDataBytes = Arrays.copyOfRange(getResponse(), 4, 8);
            group75.setMotorOutputCurrentLimit(DataConversionHelper.fromByteArrayToInteger(btDataBytes));
            // Parse and set Motor phase angle
            btDataBytes = Arrays.copyOfRange(getResponse(), 8, 10);
            group75.setMotorPhaseAngle(DataConversionHelper.fromByteArrayToAngleDegree(btDataBytes));
            // Parse and set Motor magnets quantity
            group75.setMotorMagnetsQuantity((int)getResponse()[10]);
        }
        return group75;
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
            // The current limits are Integers here and are converted to Float for ControllerData,
            // with null kept as null. Phase angle and magnets quantity pass through unchanged.
            if (object instanceof ControllerData && group75!=null)
            {
                ((ControllerData) object).setMotorInputCurrentLimit(group75.getMotorInputCurrentLimit()!=null?Float.valueOf(group75.getMotorInputCurrentLimit()):null);
                ((ControllerData) object).setMotorOutputCurrentLimit(group75.getMotorOutputCurrentLimit()!=null?Float.valueOf(group75.getMotorOutputCurrentLimit()):null);
                ((ControllerData) object).setMotorPhaseAngle(group75.getMotorPhaseAngle());
                ((ControllerData) object).setMotorMagnetsQuantity(group75.getMotorMagnetsQuantity());
            }
        }
    }

}
