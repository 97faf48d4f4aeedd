/*
 * Reads or writes the tracker's status characteristic: parse returns the raw response and save
 * stores nothing. It also offers fixed one-byte payloads for status on and off, crash on and off,
 * and crash reset. The status string is kept apart from the response, and only setStatus changes
 * it.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.TrackerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.TrackerBleService;

import java.util.List;

public class GetStatusBleCommand extends TrackerBleCommand<byte[], List<Object>> {

    private byte[] statusOn = {(byte) 0x01};
    private byte[] statusOff = {(byte) 0x00};
    private byte[] crashOn = {(byte) 0x02};
    private byte[] crashOff = {(byte) 0x03};
    private byte[] resetCrashOn = {(byte) 0x05};

    private String status;

    public GetStatusBleCommand() {
        super();

        setName("GET_STATUS");
        setWaitResponse(false);
    }

    /**
     * Each of these getters returns the field's own array, not a copy, so changing the returned
     * bytes changes what later calls hand out.
     */
    public byte[] getSetCrashOff() {
        return this.crashOff;
    }

    public byte[] getSetCrashOn() {
        return this.crashOn;
    }

    public byte[] getSetResetCrashOn() {
        return this.resetCrashOn;
    }

    public byte[] getSetStatusOff() {
        return this.statusOff;
    }

    public byte[] getSetStatusOn() {
        return this.statusOn;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String getCharacteristicUUID(final TrackerBleService service) {
        return service.getUuidGetSetStatus();
    }

    @Override
    public byte[] parse() {
        return getResponse();
    }

    @Override
    public void save(List<Object> toBeSaved) {
    }
}
