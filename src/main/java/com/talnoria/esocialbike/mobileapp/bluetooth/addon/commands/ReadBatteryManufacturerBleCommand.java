/*
 * Reads the battery manufacturer text, gathered from notification chunks, and records it both in
 * the application's diagnostic entity and in each BatteryModelDataEntity passed to save.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.BatteryModelDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Command that allows to read the manufacturer of the battery.
 */
public class ReadBatteryManufacturerBleCommand extends AddonBleCommand<String, List<Object>> {

    public static final String        READ_BATTERY_MANUFACTURER = "READ_BATTERY_MANUFACTURER";

    private String batteryManufacturer;

    public ReadBatteryManufacturerBleCommand() {
        super();
        this.setName(READ_BATTERY_MANUFACTURER);
        this.setData(new byte[] {(byte) 0x20});
        this.setWaitResponse(true);
    }

    @Override
    public void addResponse(byte[] response) {
        // Each chunk is appended to the earlier ones; on the first call the buffer is null, which
        // ArrayUtils.addAll accepts.
        this.setResponse(ArrayUtils.addAll(this.getResponse(), response));
    }

    @Override
    public String parse() {
        DataConversionHelper helper = new DataConversionHelper();
        // The full concatenated buffer is converted, so this must run after the last chunk has
        // arrived; save relies on the stored result.
        batteryManufacturer = helper.bleFromByteArrayToString(this.getResponse());

        return batteryManufacturer;
    }

    @Override
    public void save(List<Object> savingData) {
        for (Object o : savingData) {
            // The diagnostic entity is written inside the loop, once per list element, so an empty
            // savingData list or a null manufacturer leaves it untouched.
            if (batteryManufacturer != null) {
                ApplicationSingleton.getApplication().getDiagnosticDataEntity().setBatteryManufacturer(batteryManufacturer);
                if (o instanceof BatteryModelDataEntity)
                    ((BatteryModelDataEntity) o).setBatteryManufacturer(batteryManufacturer);
            }
        }
    }
}
