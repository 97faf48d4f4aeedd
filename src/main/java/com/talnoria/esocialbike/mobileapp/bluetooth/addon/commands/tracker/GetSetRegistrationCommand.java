/*
 * Carries the tracker's registration characteristic: parse hands back the raw response bytes
 * unchanged and save stores nothing, so callers decode the bytes themselves.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.TrackerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.TrackerBleService;

import java.util.List;

public class GetSetRegistrationCommand extends TrackerBleCommand<byte[], List<Object>> {

    public static final String COMMAND_NAME = "GET_SET_REGISTRATION";

    public GetSetRegistrationCommand() {
        super();

        setName(COMMAND_NAME);
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(final TrackerBleService service) {
        return service.getUuidTrackerGetSetRegistration();
    }

    @Override
    public byte[] parse() {
        // No length check is made, so a response of any size passes straight through.
        return getResponse();
    }

    @Override
    public void save(List<Object> toBeSaved) {
    }
}
