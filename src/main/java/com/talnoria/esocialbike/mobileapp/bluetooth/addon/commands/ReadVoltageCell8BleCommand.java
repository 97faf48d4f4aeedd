/*
 * Reads one cell voltage from the addon and stores it in slot 7 of the graph data. The constructor
 * prepares a one-byte request that does not wait for a reply. parse() turns a two-byte response
 * into a Float and keeps it in a field. save() copies that field into every GraphDataEntity in the
 * list, so parse() must run first. A null result leaves each cell-voltage array as it was.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.GraphDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;

public class ReadVoltageCell8BleCommand extends AddonBleCommand<Float, List<Object>> {
    public static final String COMMAND_NAME = "READ_VOLTAGE_CELL_8";
    /**
     * Responses of any other length make parse() return null instead of converting them.
     */
    private int expectedLength = 2;

    private Float voltage;

    public ReadVoltageCell8BleCommand() {
        super();

        setName(COMMAND_NAME);
        // Each cell-voltage command differs only in this request byte and the array slot it fills.
        setData(new byte[]{(byte) 0x43});
        setWaitResponse(false);
    }

    @Override
    public Float parse() {
        if (FormatUtils.checkCorrectLength(getResponse(), expectedLength)) {
            DataConversionHelper dataConversionHelper = new DataConversionHelper();
            // Both bytes go through the helper's LSB-first unsigned conversion with both flags
            // false.
            voltage = dataConversionHelper.fromLSBByteArrayToUnsignedFloat(getResponse(), false, false);
        } else {
            voltage = null;
        }
        return voltage;
    }

    @Override
    public void save(List<Object> liveDataList) {

        for (Object liveData : liveDataList) {
            if (liveData instanceof GraphDataEntity) {
                Float[] arrayOfVoltages = ((GraphDataEntity) liveData).getCellVoltage();

                if (voltage != null) {
                    // A zero-based index of 7 is the eighth slot, so the array must hold at least
                    // eight entries or this throws ArrayIndexOutOfBoundsException.
                    arrayOfVoltages[7] = voltage;
                }

                ((GraphDataEntity) liveData).setCellVoltage(arrayOfVoltages);
            }
        }
    }
}
