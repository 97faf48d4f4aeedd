/*
 * Reads the firmware version with a one-byte opcode and renders it as a "major.minor" string.
 * parse accepts a response of 2, 4 or 8 bytes but uses only the first two; any other length leaves
 * the version null. save copies a non-null version onto battery model entities, and the observer
 * hooks publish the same value under the key "firmwareVersion".
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.entities.BatteryModelDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;

/**
 * This class is responsible to send the command to read the FW version of the firmware programmed
 * in the device.
 *
 */
public class ReadFirmwareVersionBleCommand extends AddonBleCommand<String, List<Object>> {

    public static final String COMMAND_NAME = "READ_FIRMWARE_VERSION";

    private String firmwareVersion;
    /**
     * Response sizes that parse accepts; in every case only the two leading bytes feed the
     * version.
     */
    private int shortLength = 2, mediumLength = 4, longLength = 8;

    public ReadFirmwareVersionBleCommand() {
        setName(COMMAND_NAME);
        setData(new byte[]{(byte) 0xF8});
        setWaitResponse(false);
    }

    @Override
    public String parse() {
        byte[] response = this.getResponse();
        if ((FormatUtils.checkCorrectLength(response, shortLength)) || ((FormatUtils.checkCorrectLength(response, mediumLength)) ||
                (FormatUtils.checkCorrectLength(response, longLength)))) {
            byte[] versionBytes = new byte[2];
            versionBytes[0] = response[0];
            versionBytes[1] = response[1];

            byte a = versionBytes[0];
            byte b = versionBytes[1];

            // Each byte is printed as a decimal number, so bytes 0x02 and 0x0A give "2.10".
            firmwareVersion = String.valueOf(a) + "." + String.valueOf(b);
        } else {
            this.firmwareVersion = null;
        }

        return firmwareVersion;
    }

    @Override
    public void save(List<Object> resource) {
        for (Object item : resource) {
            if (item instanceof BatteryModelDataEntity) {
                // A failed parse leaves the entity's existing version in place.
                if (firmwareVersion != null) {
                    ((BatteryModelDataEntity) item).setFirmwareVersion(firmwareVersion);
                }
            }
        }
    }

    @Override
    public Object getSavedData() {
        return this.firmwareVersion;
    }

    @Override
    public boolean shouldNotifyObservers() {
        return true;
    }

    @Override
    public String getObserverKey() {
        return "firmwareVersion";
    }
}
