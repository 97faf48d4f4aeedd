/*
 * Builds a read command from a one-byte opcode, gathers the device's reply across any number of
 * response fragments, and turns it into text. addResponse appends each fragment to the stored
 * response, so parse should run only after the last one has arrived. save then copies the text
 * onto each battery model entity in the list.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.BatteryModelDataEntity;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class ReadDeviceChemistryBleCommand extends AddonBleCommand<String, List<Object>> {

    public static final String COMMAND_NAME = "READ_CHEMISTRY";

    private String deviceChemistry;

    public ReadDeviceChemistryBleCommand() {
        setName(COMMAND_NAME);
        setData(new byte[]{0x22});
        setWaitResponse(true);
    }

    @Override
    public void addResponse(byte[] response) {
        // ArrayUtils.addAll treats a null array as empty, so the first fragment needs no special
        // case.
        byte[] newResponse = ArrayUtils.addAll(this.getResponse(), response);
        this.setResponse(newResponse);
    }

    @Override
    public String parse() {
        deviceChemistry = new DataConversionHelper().bleFromByteArrayToString(this.getResponse());
        return deviceChemistry;
    }

    @Override
    public void save(List<Object> resource) {
        for (Object item : resource) {
            if (item instanceof BatteryModelDataEntity) {
                if (deviceChemistry != null) {
                    ((BatteryModelDataEntity) item).setDeviceChemistry(deviceChemistry);
                }
            }
        }
    }
}
