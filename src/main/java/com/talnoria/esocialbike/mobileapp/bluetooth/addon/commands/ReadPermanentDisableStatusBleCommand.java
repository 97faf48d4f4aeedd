/*
 * Reads the pack's permanent disable status with a one-byte opcode and unpacks the two-byte reply
 * into an int array through the conversion helper. parse returns the array's text form, while save
 * hands the array itself to each graph data entity. A reply that fails the length check leaves the
 * array null, so parse returns "null" and save clears the entity's status.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.GraphDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.Arrays;
import java.util.List;

/**
 * This class is responsible to send the command to read the pack permanent disable status seen by the device.
 */
public class ReadPermanentDisableStatusBleCommand extends AddonBleCommand<String, List<Object>> {


    private int[] permanentDisableStatus;
    private int responseLength = 2;

    public ReadPermanentDisableStatusBleCommand() {
        setName("READ_PERMANENT_DISABLE_STATUS");
        setData(new byte[]{(byte) 0x52});
        setWaitResponse(false);
    }


    @Override
    public String parse() {
        byte[] response = this.getResponse();
        if (FormatUtils.checkCorrectLength(response, responseLength)) {
            DataConversionHelper dataConversionHelper = new DataConversionHelper();
            permanentDisableStatus = dataConversionHelper.fromLSBByteArrayToIntArray(response);
        } else {
            permanentDisableStatus = null;
        }
        // Arrays.toString gives "null" for a null array rather than throwing.
        return Arrays.toString(permanentDisableStatus);
    }

    @Override
    public void save(List<Object> resource) {
        for (Object item : resource) {
            if (item instanceof GraphDataEntity) {
                ((GraphDataEntity) item).setPermanentDisableStatus(permanentDisableStatus);
            }
        }
    }


}
