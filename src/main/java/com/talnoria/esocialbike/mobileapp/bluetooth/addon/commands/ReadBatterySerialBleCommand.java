/*
 * Reads the four-byte battery serial in one reply and hands a copy to the first
 * BatteryModelDataEntity given to save, marking that entity's serial as handled.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.entities.BatteryModelDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.Arrays;
import java.util.List;

public class ReadBatterySerialBleCommand extends AddonBleCommand<String, List<Object>> {

    public static final String COMMAND_NAME = "READ_BATTERY_SERIAL";

    private int expectedLength = 4;

    private byte[] rawBatterySerial;

    public ReadBatterySerialBleCommand() {
        super();
        this.setName(COMMAND_NAME);
        this.setData(new byte[] {(byte) 0x1C});
        this.setWaitResponse(false);
    }

    @Override
    public String parse() {
        // A response failing the four-byte length check leaves the field null, and Arrays.toString
        // then returns "null"; otherwise the first four bytes are copied.
        rawBatterySerial = FormatUtils.checkCorrectLength(this.getResponse(), expectedLength) ? Arrays.copyOf(this.getResponse(), 4) : null;
        return Arrays.toString(rawBatterySerial);
    }

    @Override
    public void save(List<Object> savingData) {
        for (Object o : savingData) {
            if (o instanceof BatteryModelDataEntity) {
                if (rawBatterySerial != null) {
                    ((BatteryModelDataEntity) o).setRawBatterySerial(rawBatterySerial.clone());
                    ((BatteryModelDataEntity) o).setBatterySerialHandled(true);
                    // Clearing the field means only the first matching entity receives the serial;
                    // later entities, and later save calls before a new parse, get nothing.
                    rawBatterySerial = null;
                }
            }
        }
    }
}
