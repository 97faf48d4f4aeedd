/*
 * Reads the maximum charge current with a one-byte opcode and decodes the two-byte reply into a
 * Float. A reply that fails the length check gives null. save writes the value, null included,
 * onto every live data entity and skips other entries.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;

/**
 * This class is responsible to send the command to read the max charge current seen by the device.
 */
public class ReadMaxChargeCurrentBleCommand extends AddonBleCommand<Float, List<Object>> {

    private Float maxChargeCurrent;
    private int responseLength = 2;

    public ReadMaxChargeCurrentBleCommand() {
        setName("READ_MAX_CHARGE_CURRENT");
        setData(new byte[]{(byte) 0x56});
        setWaitResponse(false);
    }

    @Override
    public Float parse() {
        byte[] response = this.getResponse();
        if (FormatUtils.checkCorrectLength(response, responseLength)) {
            DataConversionHelper dataConversionHelper = new DataConversionHelper();
            // Uses the helper's plain float conversion rather than the unsigned variant used by
            // the voltage and capacity reads.
            maxChargeCurrent = dataConversionHelper.fromLSBByteArrayToFloat(response);
        } else {
            maxChargeCurrent = null;
        }

        return maxChargeCurrent;
    }

    @Override
    public void save(List<Object> resource) {
        for (Object item : resource) {
            if (item instanceof LiveDataEntity) {
                ((LiveDataEntity) item).setMaxChargeCurrent(maxChargeCurrent);
            }
        }
    }

}
