/*
 * Reads the battery model text from gathered notification chunks and stores it in the diagnostic
 * entity and in any BatteryModelDataEntity handed to save.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.BatteryModelDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Command that allows to read the model of the battery.
 */
public class ReadBatteryModelBleCommand extends AddonBleCommand<String, List<Object>> {

    public static final String COMMAND_NAME = "READ_BATTERY_MODEL";

    private String batteryModel;

    public ReadBatteryModelBleCommand() {
        super();
        this.setName(COMMAND_NAME);
        this.setData(new byte[] {(byte) 0x21});
        this.setWaitResponse(true);
    }

    @Override
    public void addResponse(byte[] response) {
        // Concatenates chunks; the first one becomes the whole buffer because addAll accepts a
        // null first array.
        this.setResponse(ArrayUtils.addAll(this.getResponse(), response));
    }

    @Override
    public String parse() {
        DataConversionHelper helper = new DataConversionHelper();
        // Converts the whole buffer, so it must follow the last chunk; save reads the stored
        // result rather than parsing again.
        batteryModel = helper.bleFromByteArrayToString(this.getResponse());

        return batteryModel;
    }

    @Override
    public void save(List<Object> savingData) {
        for (Object o : savingData) {
            if (batteryModel != null) {
                // The from-addon flag is raised only when a BatteryModelDataEntity is in the list,
                // while the diagnostic model is set for every element; an empty list sets neither.
                if (o instanceof BatteryModelDataEntity) {
                    ((BatteryModelDataEntity) o).setBatteryModel(batteryModel);
                    ApplicationSingleton.getApplication().getDiagnosticDataEntity().setBatteryModelFromAddon(true);
                }
                ApplicationSingleton.getApplication().getDiagnosticDataEntity().setBatteryModel(batteryModel);
            }
        }
    }
}
