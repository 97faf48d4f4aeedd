/*
 * Reads the relative state of charge with a one-byte opcode and a one-byte reply, giving an
 * Integer. save writes it to each live data entity, to the application's diagnostic data and to
 * the state-of-charge manager, and the observer hooks publish it under "relSoc". A reply that
 * fails the length check gives null, and save still passes that null to all three.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.StateOfChargeManager;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;

/**
 * This class is responsible to send the command to read the Sate Of Charge seen by the device.
 */
public class ReadStateOfChargeBleCommand extends AddonBleCommand<Integer, List<Object>> {

    private Integer stateOfCharge;
    private int responseLength = 1;

    public ReadStateOfChargeBleCommand() {
        setName("READ_STATE_OF_CHARGE");
        setData(new byte[]{(byte) 0x0D});
        setWaitResponse(false);
    }

    @Override
    public Object getSavedData() {
        return this.stateOfCharge;
    }

    @Override
    public Integer parse() {
        byte[] response = this.getResponse();
        if (FormatUtils.checkCorrectLength(response, responseLength)) {
            byte[] stateOfChargeBytes = new byte[2];

            stateOfChargeBytes[0] = response[0];

            // The byte is read as signed, so 0x64 gives 100 while bytes above 0x7F give negative
            // numbers.
            stateOfCharge = (int) stateOfChargeBytes[0];
        } else {
            this.stateOfCharge = null;
        }

        return stateOfCharge;
    }

    @Override
    public void save(List<Object> resource) {
        // The two updates after this loop run exactly once per call, even with an empty list,
        // unlike the per-entry writes.
        for (Object item : resource) {
            if (item instanceof LiveDataEntity) {
                ((LiveDataEntity) item).setRelSOC(stateOfCharge);
            }
        }

        //Update diagnostic data
        ApplicationSingleton.getApplication().getDiagnosticDataEntity().setRealtiveSOC(stateOfCharge);

        //Update diagnostic data
        StateOfChargeManager.getInstance().reportStateOfChargeReceived(stateOfCharge);
    }

    @Override
    public boolean shouldNotifyObservers() {
        return true;
    }

    @Override
    public String getObserverKey() {
        return "relSoc";
    }
}
