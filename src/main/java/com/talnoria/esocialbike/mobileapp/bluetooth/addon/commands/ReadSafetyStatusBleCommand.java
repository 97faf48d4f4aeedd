/*
 * Reads the pack's safety status with a one-byte opcode and unpacks the two-byte reply into an int
 * array through the conversion helper. parse returns the array's text form, and save hands the
 * array itself to each graph data entity. When the reply fails the length check the array is null,
 * parse returns "null" and save clears the status.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.GraphDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.Arrays;
import java.util.List;

/**
 * This class is responsible to send the command to read the pack safety status seen by the device.
 */
public class ReadSafetyStatusBleCommand extends AddonBleCommand<String, List<Object>> {


    private int[] safetyStatus;
    private int responseLength = 2;

    public ReadSafetyStatusBleCommand() {
        setName("READ_SAFETY_STATUS");
        setData(new byte[]{(byte) 0x51});
        setWaitResponse(false);
    }


    @Override
    public String parse() {
        byte[] response = this.getResponse();
        if (FormatUtils.checkCorrectLength(response, responseLength)) {
            DataConversionHelper dataConversionHelper = new DataConversionHelper();
            // Decoded the same way as the permanent disable status.
            safetyStatus = dataConversionHelper.fromLSBByteArrayToIntArray(response);
        } else {
            safetyStatus = null;
        }
        return Arrays.toString(safetyStatus);
    }

    @Override
    public void save(List<Object> resource) {
        for (Object item : resource) {
            if (item instanceof GraphDataEntity) {
                ((GraphDataEntity) item).setSafetyStatus(safetyStatus);
            }
        }
    }


}
