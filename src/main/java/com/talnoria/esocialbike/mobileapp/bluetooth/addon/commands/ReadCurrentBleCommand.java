/*
 * Reads the battery pack current from a two-byte reply, writes it to live and graph entities,
 * reports it to AutonomyManager and exposes it through getSavedData to observers registered under
 * current.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.GraphDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AutonomyManager;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;

/**
 * Command that allows to read the current of the battery pack.
 */
public class ReadCurrentBleCommand extends AddonBleCommand<Float, List<Object>> {

    private Float current;

    private int expectedLength = 2;

    public ReadCurrentBleCommand() {
        super();
        this.setName("READ_CURRENT");
        this.setData(new byte[]{(byte) 0x0A});
        this.setWaitResponse(false);
    }

    @Override
    public Object getSavedData() {
        return current;
    }

    @Override
    public Float parse() {

        if (FormatUtils.checkCorrectLength(this.getResponse(), expectedLength)) {
            DataConversionHelper helper = new DataConversionHelper();
            // Uses fromLSBByteArrayToFloat, not the unsigned variant that the capacity and voltage
            // commands call.
            current = helper.fromLSBByteArrayToFloat(this.getResponse());
        } else {
            // A wrong length resets the field to null, so neither save nor getSavedData sees an
            // old reading.
            current = null;
        }

        return current;

    }

    @Override
    public void save(List<Object> savingData) {
        // Null values are written too; a LiveDataEntity gets the pack current, a GraphDataEntity
        // the current, and other objects are skipped.
        for (Object o : savingData) {
            if (o instanceof LiveDataEntity)
                ((LiveDataEntity) o).setPackCurrent(current);
            else if (o instanceof GraphDataEntity)
                ((GraphDataEntity) o).setCurrent(current);
        }
        // AutonomyManager is told only about real readings, and once per save rather than once per
        // entity.
        if (current != null) AutonomyManager.getInstance().reportNewCurrentReceived();
    }

    @Override
    public String getObserverKey() {
        return "current";
    }

    @Override
    public boolean shouldNotifyObservers() {
        return true;
    }

}
