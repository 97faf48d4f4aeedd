/*
 * Reads the battery's design voltage from a two-byte reply and stores it on each
 * BatteryModelDataEntity handed to save; no shared holder is updated.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.BatteryModelDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;

public class ReadDesignVoltageBleCommand extends AddonBleCommand<Float, List<Object>> {

    public static final String COMMAND_NAME = "READ_DESIGN_VOLTAGE";

    private int expectedLength = 2;

    private Float              designVoltage;

    public ReadDesignVoltageBleCommand() {
        super();
        this.setName(COMMAND_NAME);
        this.setData(new byte[] {(byte) 0x19});
        this.setWaitResponse(false);
    }

    @Override
    public Float parse() {
        if (!FormatUtils.checkCorrectLength(this.getResponse(), expectedLength)) {
            // A wrong length still returns 0.0, but leaves the value null so save stores nothing.
            designVoltage = null;
            return 0.0F;
        } else {
            DataConversionHelper helper = new DataConversionHelper();

            // Same conversion as the design capacity command but with both flags false.
            designVoltage = helper.fromLSBByteArrayToUnsignedFloat(this.getResponse(), false, false);
        }
        return designVoltage;
    }

    @Override
    public void save(List<Object> savingData) {
        for (Object o : savingData) {
            // Other objects in the list are ignored.
            if (o instanceof BatteryModelDataEntity){
                // Null before parse has run or after a failed length check; nothing is saved then.
                if(designVoltage != null) ((BatteryModelDataEntity) o).setDesignVoltage(designVoltage);
            }
        }
    }
}
