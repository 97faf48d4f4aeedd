/*
 * Reads controller limit group 6C over BLE, which arrives as a nine-byte response. The response is
 * split into a speed limit, a boost speed limit, a temperature protection limit and a power limit.
 * parse builds a new holder on every call and fills it, or nulls every field when the length is
 * wrong. save then sends the temperature and power limits to ControllerData targets and the two
 * speed limits to ControllerLiveDataEntity targets.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.CommandManager;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.ControllerData;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.Arrays;
import java.util.List;

public class ReadControllerGroup6CCommand extends ControllerBleCommand<CommandManager.ControllerGroup6C, List<Object>>
{
    /**
     * The controller group 6C data.
     */
    private CommandManager.ControllerGroup6C group6C;
    /**
     * This public name is also passed to setName, so code that matches on the name can use this
     * constant.
     */
    public static final String COMMAND_NAME = "READ_CONTROLLER_GROUP_6C";
    /**
     * The length of the response to the command.
     */
    private int responseLength = 9;

    /**
     * Instantiates a new Read Controller Group 6C command.
     */
    public ReadControllerGroup6CCommand()
    {
        super();
        setName(COMMAND_NAME);
        byte[] commandCode = new byte[1];

        commandCode[0] = (byte) 0x6C;
        setData(commandCode);
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService controllerBleService) {
        return controllerBleService.getCONTROLLER_LIMIT_1_UUID();
    }

    /**
     * Parse.
     *
     * @return the speed, boost speed, temperature protection and power limits.
     */
    @Override
    public CommandManager.ControllerGroup6C parse()
    {
        // A fresh holder on each call means no value from an earlier response can survive. After
        // any parse the field is non-null, so the null checks in save only matter if save runs
        // before parse.
        group6C = new CommandManager.ControllerGroup6C();

        // Any length other than nine yields a holder with all four fields null rather than a null
        // result.
        if (!FormatUtils.checkCorrectLength(getResponse(), responseLength))
        {
            group6C.setBikeSpeedLimit(null);
            group6C.setBikeBoostSpeedLimit(null);
            group6C.setTemperatureProtectionLimit(null);
            group6C.setPowerLimit(null);
        } else
        {
            // Parse and set bike speed limit
            byte[] btDataBytes = Arrays.copyOf(getResponse(), 2);
            // Bytes 0 and 1 hold the speed limit.
            group6C.bikeSpeedLimit = (DataConversionHelper.fromByteArrayToKilometersHour(btDataBytes));
            // Parse and set bike speed boost limit
            btDataBytes = Arrays.copyOfRange(getResponse(), 2, 4);
            // Bytes 2 and 3 hold the boost speed limit.
            group6C.bikeBoostSpeedLimit = (DataConversionHelper.fromByteArrayToKilometersHour(btDataBytes));
            // Parse and set temperature limit
            btDataBytes = Arrays.copyOfRange(getResponse(), 5, 7);
            // Byte 4 is skipped, and bytes 5 and 6 hold the temperature limit. The two flags are
            // passed to the helper as given.
            group6C.temperatureProtectionLimit = (DataConversionHelper.fromLSBByteArrayToUnsignedFloat(btDataBytes, true, false));
            // Parse and set power limit
            btDataBytes = Arrays.copyOfRange(getResponse(), 7, 9);
            // The last two bytes, 7 and 8, hold the power limit.
            group6C.powerLimit = (DataConversionHelper.fromByteArrayToPowerAsWatt(btDataBytes));
        }
        return group6C;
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
            // Because of the else-if, an object that is both a ControllerData and a
            // ControllerLiveDataEntity gets only the temperature and power limits.
            if (object instanceof ControllerData && group6C!=null)
            {
                ((ControllerData) object).setTemperatureProtectionLimit(group6C.temperatureProtectionLimit);
                ((ControllerData) object).setPowerLimit(group6C.powerLimit);
            } else if (object instanceof ControllerLiveDataEntity && group6C!=null)
            {
                ((ControllerLiveDataEntity) object).setBikeSpeedLimit(group6C.bikeSpeedLimit);
                ((ControllerLiveDataEntity) object).setBikeBoostSpeedLimit(group6C.bikeBoostSpeedLimit);
            }
        }
    }

}
