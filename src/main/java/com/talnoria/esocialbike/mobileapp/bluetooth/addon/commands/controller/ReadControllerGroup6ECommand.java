/*
 * Reads controller limit group 6E over BLE, which is a 14-byte response. Only two values are taken
 * from it: the wheel circumference from bytes 0–1 and the start speed assistance from bytes 8–9.
 * parse builds a new holder each call, nulling both fields when the length is wrong. save gives
 * the circumference to ControllerData targets and the start speed to ControllerLiveDataEntity
 * targets.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.CommandManager;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.ControllerData;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

public class ReadControllerGroup6ECommand extends ControllerBleCommand<CommandManager.ControllerGroup6E, List<Object>>
{
    /**
     * The controller group 6E data.
     */
    private CommandManager.ControllerGroup6E group6E;
    /**
     * This public name is also the command name set in the constructor.
     */
    public static final String COMMAND_NAME = "READ_CONTROLLER_GROUP_6E";
    /**
     * The length of the response to the command.
     */
    private int responseLength = 14;

    /**
     * Instantiates a new Read Controller Group 6E command.
     */
    public ReadControllerGroup6ECommand()
    {
        super();
        setName(COMMAND_NAME);
        byte[] commandCode = new byte[1];

        commandCode[0] = (byte) 0x6E;
        setData(commandCode);
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService controllerBleService) {
        return controllerBleService.getCONTROLLER_LIMIT_3_UUID();
    }

    /**
     * Parse.
     *
     * @return the wheel circumference and start speed assistance.
     */
    @Override
    public CommandManager.ControllerGroup6E parse()
    {
        // A new holder on every call keeps old values from leaking into a failed parse. It also
        // means save's null check matters only before the first parse.
        group6E = new CommandManager.ControllerGroup6E();

        // Any length other than 14 gives a holder with both fields null.
        if (!FormatUtils.checkCorrectLength(getResponse(), responseLength))
        {
            group6E.setWheelCircumference(null);
            group6E.setStartSpeedAssistance(null);
        } else
        {
            // Parse and set Wheel circumference
            byte[] btDataBytes = Arrays.copyOf(getResponse(), 2);
            // The two bytes are read as a signed little-endian short and widened to float. For
            // example, 0x1C 0x08 gives 0x081C = 2076, stored as 2076.0. Values from 0x8000 up come
            // out negative.
            group6E.wheelCircumference = (float) ByteBuffer.wrap(btDataBytes).order(ByteOrder.LITTLE_ENDIAN).getShort();
            // Parse and set start speed assistance
            btDataBytes = Arrays.copyOfRange(getResponse(), 8, 10);
            // Bytes 8 and 9 hold the start speed. Bytes 2–7 and 10–13 are not read.
            group6E.startSpeedAssistance = (DataConversionHelper.fromByteArrayToKilometersHour(btDataBytes));
        }
        return group6E;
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
            // With the else-if, an object of both types receives only the circumference.
            if (object instanceof ControllerData && group6E!=null)
            {
                ((ControllerData) object).setWheelCircumference(group6E.wheelCircumference);
            } else if (object instanceof ControllerLiveDataEntity && group6E!=null) {
                ((ControllerLiveDataEntity) object).setStartSpeedAssistance(group6E.startSpeedAssistance);
            }
            }
    }

}
