/*
 * Sets the bike clock. The constructor builds the request bytes from the two given dates through
 * DataConversionHelper and sends them without waiting for a reply. shouldNotNotify() returns true,
 * parse() returns fixed text, and save() stores nothing.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;

import java.util.Date;

public class WriteBikeClockBleCommand extends AddonBleCommand {

    public WriteBikeClockBleCommand(Date currentBikeTime, Date currentLifetimeKmTime) {
        super();

        setName("WRITE_BIKE_CLOCK");
        setWaitResponse(false);
        setData(new DataConversionHelper().generateCommandForSetClock(currentBikeTime, currentLifetimeKmTime));
    }

    @Override
    public boolean shouldNotNotify() {
        return true;
    }

    @Override
    public Object parse() {
        return "SET CLOCK OK";
    }

    @Override
    public void save(Object liveDataList) {
    }
}
