/*
 * Reads the tracker's data characteristic and hands its response back unchanged from parse, with
 * no length check and nothing saved.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.TrackerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.TrackerBleService;

import java.util.List;

/**
 * Security command class for Tracker device.
 */
public class SecurityNotifyBleCommand extends TrackerBleCommand<byte[], List<Object>> {

    public SecurityNotifyBleCommand() {
        super();

        setName("SECURITY_NOTIFY");
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(final TrackerBleService service) {
        // The UUID comes from the service's getDataUUID rather than from a fixed string.
        return service.getDataUUID();
    }

    @Override
    public byte[] parse() {
        return getResponse();
    }

    @Override
    public void save(List<Object> toBeSaved) {
    }
}
