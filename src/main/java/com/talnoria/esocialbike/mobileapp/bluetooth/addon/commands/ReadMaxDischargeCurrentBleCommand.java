/*
 * Reads the maximum discharge current with a one-byte opcode and decodes the two-byte reply into a
 * Float. save writes that value to each live data entity and also derives a sign-flipped copy for
 * the entity's maximum registered current. A reply that fails the length check gives null, which
 * clears both fields.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;

/**
 * This class is responsible to send the command to read the max discharge current seen by the device.
 */
public class ReadMaxDischargeCurrentBleCommand extends AddonBleCommand<Float, List<Object>> {

    private Float maxDischargeCurrent;
    private int responseLength = 2;

    public ReadMaxDischargeCurrentBleCommand() {
        setName("READ_MAX_DISCHARGE_CURRENT");
        setData(new byte[]{(byte) 0x57});
        setWaitResponse(false);
    }

    @Override
    public Float parse() {
        byte[] response = this.getResponse();
        if (FormatUtils.checkCorrectLength(response, responseLength)) {
            DataConversionHelper dataConversionHelper = new DataConversionHelper();
            // Same plain float conversion as the charge current read.
            maxDischargeCurrent = dataConversionHelper.fromLSBByteArrayToFloat(response);
        } else {
            maxDischargeCurrent = null;
        }

        return maxDischargeCurrent;
    }

    @Override
    public void save(List<Object> resource) {
        for (Object item : resource) {
            if (item instanceof LiveDataEntity) {
                ((LiveDataEntity) item).setMaxDischargeCurrent(maxDischargeCurrent);
                //TODO: refactor this bad practice multiplying the detected max discharge current by -1 when setting its absolute value
                if (maxDischargeCurrent != null) {
                    // Negates the reading, so -12.5 becomes 12.5 and a positive reading becomes
                    // negative.
                    Float maxCurrent = maxDischargeCurrent * -1f;
                    ((LiveDataEntity) item).setMaxCurrentRegistered(maxCurrent);
                } else {
                    ((LiveDataEntity) item).setMaxCurrentRegistered(null);
                }
            }
        }
    }
}
