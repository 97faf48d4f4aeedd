/*
 * Reads the battery's remaining capacity from a two-byte reply and writes it to each
 * LiveDataEntity passed to save.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;

/**
 * Command that allows to read the remaining capacity of the battery.
 */
public class ReadCurrentBatteryCapacityBleCommand extends AddonBleCommand<Float, List<Object>> {

    private int expectedLength = 2;

    private Float remainingCapacity;


    public ReadCurrentBatteryCapacityBleCommand() {
        super();
        this.setName("READ_CURRENT_BATTERY_CAPACITY");
        this.setData(new byte[] {(byte) 0X0F});
        this.setWaitResponse(false);
    }

    @Override
    public Float parse() {
        // Any response failing the two-byte check yields null rather than leaving a stale value.
        if (FormatUtils.checkCorrectLength(this.getResponse(), expectedLength)) {
            DataConversionHelper helper = new DataConversionHelper();
            remainingCapacity = helper.fromLSBByteArrayToUnsignedFloat(this.getResponse(), false, true);
        } else {
            remainingCapacity = null;
        }
        return remainingCapacity;
    }

    @Override
    public void save(List<Object> savingData) {
        // The value is written even when null, which clears any earlier capacity on the entity;
        // other objects in the list are skipped.
        for (Object o : savingData) {
            if (o instanceof LiveDataEntity)
                ((LiveDataEntity) o).setRemainingCapacity(remainingCapacity);
        }
    }
}
