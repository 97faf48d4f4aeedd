/*
 * Reads the current pack voltage with a one-byte opcode, decodes the two-byte reply into an
 * unsigned Float, and fans it out to several places. save floors negative values at zero, records
 * the value in the application's diagnostic data, and writes it onto live data or graph data
 * entities. getSavedData and the observer hooks expose the value under the key "voltage".
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.GraphDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;

/**
 * This class is responsible to send the command to read the pack voltage seen by the device.
 */
public class ReadPackVoltageBleCommand extends AddonBleCommand<Float, List<Object>> {

    private Float packVoltage;
    private int responseLength = 2;

    public ReadPackVoltageBleCommand() {
        setName("READ_PACK_VOLTAGE");
        setData(new byte[]{(byte) 0x09});
        setWaitResponse(false);
    }

    @Override
    public Float parse() {
        byte[] response = this.getResponse();
        if (FormatUtils.checkCorrectLength(response, responseLength)) {
            DataConversionHelper dataConversionHelper = new DataConversionHelper();
            packVoltage = dataConversionHelper.fromLSBByteArrayToUnsignedFloat(response, false, false);
        } else {
            packVoltage = null;
        }

        return packVoltage;
    }

    @Override
    public void save(List<Object> resource) {
        // The diagnostic entity is updated once per list entry whatever its type, with null when
        // parsing failed, and not at all when the list is empty.
        for (Object item : resource) {
            // The field itself is changed, so getSavedData after save returns the floored value,
            // for example -0.4 becomes 0.0.
            if (packVoltage != null) {
                if (packVoltage < 0) {
                    packVoltage = 0f;
                }
            }

            //Store voltage data
            ApplicationSingleton.getApplication().getDiagnosticDataEntity().setVoltage(packVoltage);

            if (item instanceof LiveDataEntity) {
                ((LiveDataEntity) item).setPackVoltage(packVoltage);
            } else if (item instanceof GraphDataEntity) {
                ((GraphDataEntity) item).setVoltage(packVoltage);
            }
        }
    }

    @Override
    public Object getSavedData() {
        return this.packVoltage;
    }

    @Override
    public boolean shouldNotifyObservers() {
        return true;
    }

    @Override
    public String getObserverKey() {
        return "voltage";
    }
}
