package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.model.dto.ControllerData;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;

/**
 * Reads the 4-byte controller serial number for command byte 0x68 and returns it as text.
 */
public class ReadControllerSerialNumberBleCommand extends ControllerBleCommand<String, List<Object>>
{
    /**
     * The serial number of the controller.
     */
    private String serialNumber;

    public static final String COMMAND_NAME = "READ_CONTROLLER_SERIAL_NUMBER";
    
    /**
     * The length of the response to the command. 
     */
    private int responseLength = 4;

    /**
     * Instantiates a new Read controller serial number command.
     */
    public ReadControllerSerialNumberBleCommand()
    {
        super();
        setName(COMMAND_NAME);
        byte[] commandCode = new byte[1];
        /* Perform an explicit read */
        commandCode[0] = (byte) 0x68;
        setData(commandCode);
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService controllerBleService) {
        return controllerBleService.getCONTROLLER_SERIAL_NUMBER_UUID();
    }

    /**
     * Parse.
     *
     * @return the controller serial number as a string.
     */
    @Override
    public String parse()
    {
        // A wrong length gives null, and save then leaves ControllerData untouched.
        if (!FormatUtils.checkCorrectLength(getResponse(), responseLength))
        {
            serialNumber = null;
        } else
        {
            // The bytes are decoded with the platform default charset and then passed through
            // FormatUtils.cleanShitFromFW.
            serialNumber = FormatUtils.cleanShitFromFW(new String(getResponse()));
        }
        return serialNumber;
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
            if (object instanceof ControllerData)
            {
                if (serialNumber != null)
                {
                    ((ControllerData) object).setControllerSerialNumber(serialNumber);
                }
            }
        }
    }

}
