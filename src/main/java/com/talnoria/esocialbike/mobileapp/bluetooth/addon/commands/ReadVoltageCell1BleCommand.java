/*
 * Reads the voltage of cell 1 over the add-on BLE link and writes it to index 0 of each
 * GraphDataEntity's cell voltage array, creating that array when the entity has none. parse fills
 * the voltage field from the stored response and save copies it into the entities, so parse must
 * run before save. The other cell commands write into the array this save creates.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.GraphDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.Arrays;
import java.util.List;

public class ReadVoltageCell1BleCommand extends AddonBleCommand<Float, List<Object>> {

    public final static String COMMAND_NAME = "READ_VOLTAGE_CELL_1";

    private int responseLength = 2;

    private Float voltage;

    public ReadVoltageCell1BleCommand() {
        setName(COMMAND_NAME);
        // 0x3C starts the request byte sequence; cell N uses 0x3C plus N minus 1, so cell 16 uses
        // 0x4B.
        setData(new byte[]{(byte) 0x3C});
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
                // The first cell creates the array for all 16 cells, -1 marks cells not read yet
                if (oldVoltageArray == null) {
                    // Sixteen slots hold cells 1 to 16 at indices 0 to 15.
                    oldVoltageArray = new Float[16];
                    Arrays.fill(oldVoltageArray, -1f);
                }

                if (voltage != null) {
                    // With a null voltage the freshly created array still gets stored, so every
                    // slot stays -1 until a reading arrives.
                    oldVoltageArray[0] = voltage;
                }

                graphDataEntity.setCellVoltage(oldVoltageArray);
            }
        }
    }
}
