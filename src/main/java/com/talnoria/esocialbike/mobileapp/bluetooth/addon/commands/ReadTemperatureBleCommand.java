/*
 * Reads a temperature with a one-byte opcode and decodes the two-byte reply into a Float through
 * the conversion helper. save clamps the value into the range 0 to 60 and then writes it as the
 * maximum temperature on each live data entity. A reply that fails the length check gives null,
 * which skips the clamp and is stored as is.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;

/**
 * This class is responsible to send the command to read the maximun temperature seen by the device.
 */
public class ReadTemperatureBleCommand extends AddonBleCommand<Float, List<Object>> {

    private Float temperature;
    private int responseLength = 2;

    public ReadTemperatureBleCommand() {
        setName("READ_TEMPERATURE");
        setData(new byte[]{(byte) 0x08});
        setWaitResponse(false);
    }

    @Override
    public Float parse() {
        byte[] response = this.getResponse();
        if (FormatUtils.checkCorrectLength(response, responseLength)) {
            DataConversionHelper dataConversionHelper = new DataConversionHelper();
            // The first flag is true here, the only command in this group that passes it so.
            this.temperature = dataConversionHelper.fromLSBByteArrayToUnsignedFloat(response, true, false);
        } else {
            this.temperature = null;
        }

        return this.temperature;
    }

    @Override
    public void save(List<Object> resource) {
        // The clamp rewrites the field, so a reading of 72.5 is saved as 60.0 and -3.0 as 0.0.
        if (temperature != null) {
            if (temperature < 0) {
                temperature = 0f;
            }
            if (temperature > 60) {
                temperature = 60f;
            }
        }

        for (Object item : resource) {
            if (item instanceof LiveDataEntity) {
                ((LiveDataEntity) item).setMaxTemperature(temperature);
            }
        }
    }
}
