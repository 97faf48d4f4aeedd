/*
 * Asks the addon for one value in a single reply, without waiting for notifications, and publishes
 * it as DataConversionHelper's scale factor before returning it.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;

import java.util.List;

/**
 * Command that retrieves the specification of the addon
 */
public class GetSpecificationInfoBleCommand extends AddonBleCommand<Integer, List<Object>> {

    public static final String COMMAND_NAME = "GET_SPECIFICATION_INFO";

    public GetSpecificationInfoBleCommand() {
        super();
        this.setName(COMMAND_NAME);
        this.setData(new byte[]{0x1A});
        this.setWaitResponse(false);
    }

    @Override
    public Integer parse() {
        // The second response byte is formatted as hex and parsed back, giving its unsigned value:
        // 0x0A gives 10 and 0xFF gives 255. A response shorter than two bytes throws here.
        Integer result = Integer.parseInt(String.format("%x", this.getResponse()[1]), 16);
        DataConversionHelper.setScaleFactor(result);
        return result;
    }

    @Override
    public void save(List<Object> savingData) {
        // Nothing to save
    }
}
