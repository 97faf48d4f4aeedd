/*
 * Reads the voltage of cell 7 over the add-on BLE link and writes it to index 6 of each
 * GraphDataEntity's cell voltage array. parse fills the voltage field from the stored response and
 * save copies that field into the entities, so parse must run before save.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.GraphDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;

public class ReadVoltageCell7BleCommand extends AddonBleCommand<Float, List<Object>> {

    public final static String COMMAND_NAME = "READ_VOLTAGE_CELL_7";

    private int responseLength = 2;

    private Float voltage;

    public ReadVoltageCell7BleCommand() {
        setName(COMMAND_NAME);
        // The request byte 0x42 is 0x3C plus 6, continuing the sequence that starts at 0x3C for
        // cell 1.
        setData(new byte[]{(byte) 0x42});
        setWaitResponse(false);
    }

    @Override
    public Float parse() {
        // voltage is reassigned on every parse, so a response of the wrong length leaves null here
        // rather than a stale value.
        if (FormatUtils.checkCorrectLength(getResponse(), responseLength)) {
            DataConversionHelper dataConversionHelper = new DataConversionHelper();
            voltage = dataConversionHelper.fromLSBByteArrayToUnsignedFloat(getResponse(), false, false);
        }
        else {
            voltage = null;
        }
        return voltage;
    }

    @Override
    public void save(List<Object> objectList) {
        for (Object object : objectList) {
            if (object instanceof GraphDataEntity) {
                GraphDataEntity graphDataEntity = (GraphDataEntity) object;

                Float[] oldVoltageArray = graphDataEntity.getCellVoltage();

                if (voltage != null) {
                    // Index 6 is cell 7 counted from 0; the array must already exist, as
                    // ReadVoltageCell1BleCommand.save creates it with 16 slots.
                    oldVoltageArray[6] = voltage;
                }

                graphDataEntity.setCellVoltage(oldVoltageArray);
            }
        }
    }
}
