/*
 * Reads the highest cell voltage with a one-byte opcode and decodes the two-byte reply into an
 * unsigned Float through the conversion helper. A reply that fails the length check gives null.
 * save writes the value, null included, onto every live data entity in the list and ignores other
 * entry types.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;

/**
 * This class is responsible to send the command to read the max cell voltage seen by the device.
 */

public class ReadMaxCellVoltageBleCommand extends AddonBleCommand<Float, List<Object>> {

    private Float maxCellVoltage;
    private int responseLength = 2;

    public ReadMaxCellVoltageBleCommand() {
        setName("READ_MAX_CELL_VOLTAGE");
        setData(new byte[]{(byte) 0x55});
        setWaitResponse(false);
    }

    @Override
    public Float parse() {
        byte[] response = this.getResponse();
        if (FormatUtils.checkCorrectLength(response, responseLength)) {
            DataConversionHelper dataConversionHelper = new DataConversionHelper();
            // Both flags are false here, the same mode used by the pack voltage reads.
            maxCellVoltage = dataConversionHelper.fromLSBByteArrayToUnsignedFloat(response, false, false);
        } else {
            maxCellVoltage = null;
        }

        return maxCellVoltage;
    }

    @Override
    public void save(List<Object> resource) {
        for (Object item : resource) {
            if (item instanceof LiveDataEntity) {
                ((LiveDataEntity) item).setMaxCellVoltage(maxCellVoltage);
            }
        }
    }

}
