/*
 * Reads the manufacture date with a one-byte opcode, decodes the two-byte reply into a Date
 * through the conversion helper, and stores it as text. parse leaves the date null when the reply
 * fails the length check. save turns the date into a string with a four-digit year and two-digit
 * month and day, joined by hyphens, for each battery model entity.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.BatteryModelDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReadManufacturerDateBleCommand extends AddonBleCommand<Date, List<Object>> {

    public static final String COMMAND_NAME = "READ_MANUFACTURER_DATE";

    private Date manufacturerDate;
    private int responseLength = 2;

    public ReadManufacturerDateBleCommand() {
        setName(COMMAND_NAME);
        setData(new byte[]{(byte) 0x1B});
        setWaitResponse(false);
    }

    @Override
    public Date parse() {
        byte[] response = this.getResponse();
        if (FormatUtils.checkCorrectLength(response, responseLength)) {
            DataConversionHelper dataConversionHelper = new DataConversionHelper();
            manufacturerDate = dataConversionHelper.fromByteArrayToManufacturerDate(response);
        } else {
            manufacturerDate = null;
        }

        return manufacturerDate;
    }

    @Override
    public void save(List<Object> resource) {
        for (Object item : resource) {
            if (item instanceof BatteryModelDataEntity) {
                // Starting from null means a failed parse clears any date the entity already held.
                String manufacturerDateString = null;
                if (manufacturerDate != null) {
                    // The formatter uses the device's default time zone and locale.
                    SimpleDateFormat manufacturerDateSdf = new SimpleDateFormat("yyyy-MM-dd");
                    manufacturerDateString = manufacturerDateSdf.format(manufacturerDate);
                }

                ((BatteryModelDataEntity) item).setManufacturerDate(manufacturerDateString);
            }
        }
    }
}
