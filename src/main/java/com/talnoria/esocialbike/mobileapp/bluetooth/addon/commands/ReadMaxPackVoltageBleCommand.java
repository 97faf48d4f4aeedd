/*
 * Reads the highest pack voltage with a one-byte opcode and decodes the two-byte reply into an
 * unsigned Float through the conversion helper. A reply that fails the length check gives null.
 * save copies the value, null included, to each live data entity and leaves other entries alone.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;

/**
 * This class is responsible to send the command to read the max pack voltage seen by the device.
 */
public class ReadMaxPackVoltageBleCommand extends AddonBleCommand<Float, List<Object>> {

    private Float maxPackVoltage;
    private int responseLength = 2;

    public ReadMaxPackVoltageBleCommand() {
        setName("READ_MAX_PACK_VOLTAGE");
        setData(new byte[]{(byte) 0x54});
        setWaitResponse(false);
    }

    @Override
    public Float parse() {
        byte[] response = this.getResponse();
        if (FormatUtils.checkCorrectLength(response, responseLength)) {
            DataConversionHelper dataConversionHelper = new DataConversionHelper();
            // Decoded the same way as the current pack voltage and the highest cell voltage.
            maxPackVoltage = dataConversionHelper.fromLSBByteArrayToUnsignedFloat(response, false, false);
        } else {
            maxPackVoltage = null;
        }

        return maxPackVoltage;
    }

    @Override
    public void save(List<Object> resource) {
        for (Object item : resource) {
            if (item instanceof LiveDataEntity) {
                ((LiveDataEntity) item).setMaxPackVoltage(maxPackVoltage);
            }
        }
    }

}
