/*
 * Reads the full charge capacity with a one-byte opcode and decodes the two-byte reply into a
 * Float. A reply that fails the length check yields null. save writes the value, null included,
 * onto each live data entity, and getSavedData returns the last parsed value.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;

/**
 * This class is responsible to send the command to read the full charge capacity seen by the device.
 */
public class ReadFullChargeCapacityBleCommand extends AddonBleCommand<Float, List<Object>> {

    private Float fullChargeCapacity;
    private int responseLength = 2;

    public ReadFullChargeCapacityBleCommand() {
        setName("READ_FULL_CHARGE_CAPACITY");
        setData(new byte[]{(byte) 0x10});
        setWaitResponse(false);
    }

    @Override
    public Float parse() {
        byte[] response = this.getResponse();
        if (FormatUtils.checkCorrectLength(response, responseLength)) {
            DataConversionHelper dataConversionHelper = new DataConversionHelper();
            // The two boolean flags select the helper's conversion mode; this command passes false
            // then true, while the voltage reads pass false twice.
            fullChargeCapacity = dataConversionHelper.fromLSBByteArrayToUnsignedFloat(response, false, true);
        } else {
            fullChargeCapacity = null;
        }

        return fullChargeCapacity;
    }

    @Override
    public void save(List<Object> resource) {
        for (Object item : resource) {
            if (item instanceof LiveDataEntity) {
                ((LiveDataEntity) item).setFullChargeCapacity(fullChargeCapacity);
            }
        }
    }

    @Override
    public Object getSavedData() {
        return this.fullChargeCapacity;
    }
}
