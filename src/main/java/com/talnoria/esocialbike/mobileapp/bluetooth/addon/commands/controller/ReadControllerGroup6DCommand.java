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
 * Reads the 12-byte block for command byte 0x6D, which holds the upper and lower static current
 * limits.
 */
public class ReadControllerGroup6DCommand extends ControllerBleCommand<CommandManager.ControllerGroup6D, List<Object>>
{
    /**
     * The controller group 6D data.
     */
    private CommandManager.ControllerGroup6D group6D;
    public static final String COMMAND_NAME = "READ_CONTROLLER_GROUP_6D";
    /**
     * The length of the response to the command.
     */
    private int responseLength = 12;

    /**
     * Instantiates a new Read Controller Group 6D command.
     */
    public ReadControllerGroup6DCommand()
    {
        super();
        setName(COMMAND_NAME);
        byte[] commandCode = new byte[1];

        commandCode[0] = (byte) 0x6D;
        setData(commandCode);
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService controllerBleService) {
        return controllerBleService.getCONTROLLER_LIMIT_2_UUID();
    }

    /**
     * Parse.
     *
     * @return the upper and lower static current limits.
     */
    @Override
    public CommandManager.ControllerGroup6D parse()
    {
        // A fresh object is built on every parse, so group6D is null only before the first parse;
        // save does nothing then.
        group6D = new CommandManager.ControllerGroup6D();

        // On a wrong length both limits are null, and save writes those nulls into ControllerData.
        if (!FormatUtils.checkCorrectLength(getResponse(), responseLength))
        {
            group6D.setUpperLimitStaticCurrent(null);
            group6D.setLowerLimitStaticCurrent(null);
        } else
        {
            // Parse and set upper limit static current
            byte[] btDataBytes = Arrays.copyOf(getResponse(), 4);
            // Bytes 0–3 hold the upper limit and bytes 4–7 the lower; bytes 8–11 are not read.
            group6D.upperLimitStaticCurrent = (DataConversionHelper.fromByteArrayToInteger(btDataBytes));
            // Parse and set lower limit static current
            btDataBytes = Arrays.copyOfRange(getResponse(), 4, 8);
            group6D.lowerLimitStaticCurrent = (DataConversionHelper.fromByteArrayToInteger(btDataBytes));
        }
        return group6D;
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
            // The Integer limits are converted to Float for ControllerData, and a null limit stays
            // null.
            if (object instanceof ControllerData && group6D!=null)
            {
                ((ControllerData) object).setUpperLimitStaticCurrent(group6D.getUpperLimitStaticCurrent()!=null?Float.valueOf(group6D.upperLimitStaticCurrent):null);
                ((ControllerData) object).setLowerLimitStaticCurrent(group6D.getLowerLimitStaticCurrent()!=null?Float.valueOf(group6D.lowerLimitStaticCurrent):null);
            }
        }
    }

}
