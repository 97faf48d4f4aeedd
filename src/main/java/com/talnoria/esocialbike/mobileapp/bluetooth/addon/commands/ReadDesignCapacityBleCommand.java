/*
 * Reads the battery's design capacity from a two-byte reply and spreads it to the application's
 * diagnostic entity, DiagnosticDataCalculatorLogic and any BatteryModelDataEntity given to save.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DiagnosticDataCalculatorLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.BatteryModelDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;

public class ReadDesignCapacityBleCommand extends AddonBleCommand<Float, List<Object>> {

    public static final String COMMAND_NAME = "READ_DESIGN_CAPACITY";

    private Float              designCapacity;
    private int                expectedLength = 2;

    public ReadDesignCapacityBleCommand() {
        super();
        this.setName(COMMAND_NAME);
        this.setData(new byte[]{(byte) 0x18});
        this.setWaitResponse(false);
    }

    @Override
    public Float parse() {
        // A wrong length still returns 0.0, but leaves the value null so save stores nothing.
        if (!FormatUtils.checkCorrectLength(this.getResponse(), expectedLength)) {
            designCapacity = null;
            return 0.0F;
        } else {
            DataConversionHelper helper = new DataConversionHelper();

            // The flags passed here are false and true, while the design voltage command passes
            // false and false for the same conversion.
            designCapacity = helper.fromLSBByteArrayToUnsignedFloat(this.getResponse(), false, true);
        }
        return designCapacity;
    }

    @Override
    public void save(List<Object> savingData) {
        for (Object o : savingData) {
            // Null before parse has run or after a failed length check; nothing is saved then.
            if (designCapacity != null){
                // Both shared holders are set once per list element, including elements that are
                // not battery entities, so an empty savingData list updates nothing at all.
                ApplicationSingleton.getApplication().getDiagnosticDataEntity().setDesignCapacity(designCapacity);
                DiagnosticDataCalculatorLogic.get().setDesignCapacity(designCapacity);
                if (o instanceof BatteryModelDataEntity)
                    ((BatteryModelDataEntity) o).setDesignCapacity(designCapacity);
            }
        }
    }
}
