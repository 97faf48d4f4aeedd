/*
 * Reads the state of health with a one-byte opcode and a one-byte reply, turning that byte into a
 * Float. save writes the value to each live data entity only when it is positive, storing null
 * otherwise. getSavedData and the observer hooks expose the unfiltered parsed value under
 * "stateOfHealth".
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.CommandType;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;

/**
 * This class is responsible to send the command to read the Sate Of Healrh seen by the device.
 */
public class ReadStateOfHealthBleCommand extends AddonBleCommand<Float, List<Object>> {

    private Float stateOfHealth;
    private int responseLength = 1;

    public ReadStateOfHealthBleCommand() {
        setName(CommandType.READ_STATE_OF_HEALTH.toString());
        setData(new byte[]{0x5B});
        setWaitResponse(false);
    }

    @Override
    public Object getSavedData() {
        return this.stateOfHealth;
    }

    @Override
    public Float parse() {
        byte[] response = this.getResponse();
        if (FormatUtils.checkCorrectLength(response, responseLength)) {
            // The byte is widened as signed, so 0x5F gives 95.0 and 0xC8 gives -56.0.
            stateOfHealth = (float) Integer.valueOf(response[0]);
        } else {
            stateOfHealth = null;
        }
        return stateOfHealth;
    }

    @Override
    public void save(List<Object> resource) {
        for (Object item : resource) {
            if (item instanceof LiveDataEntity) {
                // Zero, negative and missing readings all clear the entity's value, while the
                // field itself is left unchanged.
                if (stateOfHealth != null && stateOfHealth > 0) {
                    ((LiveDataEntity) item).setStateOfHealth(stateOfHealth);
                } else {
                    ((LiveDataEntity) item).setStateOfHealth(null);
                }
            }
        }
    }

    @Override
    public boolean shouldNotifyObservers() {
        return true;
    }

    @Override
    public String getObserverKey() {
        return "stateOfHealth";
    }
}
