/*
 * Reads the remaining charge time with a one-byte opcode and decodes the two-byte reply as a
 * little-endian signed short. save replaces non-positive readings with zero before writing the
 * value to each live data entity, and getSavedData plus the observer hooks expose it under
 * "remainingChargeTime". A reply that fails the length check gives null, which is stored as is.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.CommandType;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * This class is responsible to send the command to read the remaining charge time.
 */
public class ReadRemainingChargeTimeBleCommand extends AddonBleCommand<Integer, List<Object>> {

    private Integer remainingChargeTime;
    private int responseLength = 2;

    public ReadRemainingChargeTimeBleCommand() {
        setName(CommandType.READ_REMAINING_CHARGE_TIME.toString());
        setData(new byte[]{0x5A});
        setWaitResponse(false);
    }

    @Override
    public Object getSavedData() {
        return this.remainingChargeTime;
    }

    @Override
    public Integer parse() {
        byte[] response = this.getResponse();
        if (FormatUtils.checkCorrectLength(response, responseLength)) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(response, 0, 2).order(ByteOrder.LITTLE_ENDIAN);
            // Bytes 0x3C 0x00 give 60; bytes 0xFF 0xFF read as -1 because getShort is signed.
            remainingChargeTime = (int) byteBuffer.getShort();
        } else {
            remainingChargeTime = null;
        }
        return remainingChargeTime;
    }

    @Override
    public void save(List<Object> resource) {
        for (Object item : resource) {
            if (item instanceof LiveDataEntity) {
                // The field itself is rewritten, so the -1 from an all-ones reply is saved, and
                // later returned by getSavedData, as 0.
                if (remainingChargeTime != null && (remainingChargeTime <= 0 || remainingChargeTime == 0xFFFF)) {
                    remainingChargeTime = 0;
                }
                ((LiveDataEntity) item).setRemainingChargeTime(remainingChargeTime);
            }
        }
    }

    @Override
    public boolean shouldNotifyObservers() {
        return true;
    }

    @Override
    public String getObserverKey() {
        return "remainingChargeTime";
    }
}
