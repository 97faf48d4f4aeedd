/*
 * Reads the controller's production date over BLE and stores it as text. The four-byte response is
 * turned into a Date by the conversion helper. save formats that Date as year-month-day and writes
 * the string to every ControllerData target. save depends on parse having stored the date first.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.ControllerData;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReadControllerProductionDateBleCommand extends ControllerBleCommand<Date, List<Object>>
{
    /**
     * The production date.
     */
    private Date productionDate;
    /**
     * The length of the response to the command.
     */
    private int responseLength = 4;

    /**
     * This public name is also the command name set in the constructor.
     */
    public static final String COMMAND_NAME = "READ_CONTROLLER_PRODUCTION_DATE";
    /**
     * Instantiates a new Read Production Date command.
     */
    public ReadControllerProductionDateBleCommand()
    {
        super();
        setName(COMMAND_NAME);
        byte[] commandCode = new byte[1];
        /* Perform an explicit read */
        commandCode[0] = (byte) 0x6A;
        setData(commandCode);
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService controllerBleService) {
        return controllerBleService.getCONTROLLER_PRODUCTION_DATE_UUID();
    }

    /**
     * Parse.
     *
     * @return the Date object representing the production date.
     */
    @Override
    public Date parse()
    {
        // Only an exact four-byte response is decoded; any other length clears the date.
        if (!FormatUtils.checkCorrectLength(getResponse(), responseLength))
        {
            productionDate = null;
        } else
        {
            // How the four bytes map to a Date is decided entirely by the helper.
            productionDate = DataConversionHelper.fromByteArrayTimestampToDate(getResponse());
        }
        return productionDate;
    }

    /**
     * Save.
     *
     * @param callbackTargetEntities The list of target Connected Bike entities to save data
     */
    @Override
    public void save(List<Object> callbackTargetEntities)
    {
        // SimpleDateFormat uses the device's default time zone, so a Date close to midnight UTC
        // can format as the day before or after. A new formatter is built on each call.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        for (Object object : callbackTargetEntities) {
            if (object instanceof ControllerData)
            {
                // A null date leaves each target's existing production date as it was.
                if (productionDate != null)
                {
                    ((ControllerData) object).setProductionDate(formatter.format(productionDate));
                }
            }
        }
    }

}
