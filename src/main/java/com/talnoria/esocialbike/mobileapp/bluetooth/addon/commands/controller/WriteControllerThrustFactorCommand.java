/*
 * Writes thrust factors to the controller from an int array and reads back a twenty-byte table of
 * them. setData turns each level into one byte for getData. parse filters the response into
 * thrustFactors, and save copies a non-empty list into each ControllerLiveDataEntity passed in.
 * The characteristic is a fixed UUID string, so the service argument is not consulted.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class WriteControllerThrustFactorCommand extends ControllerBleCommand<List<Integer>, List<Object>> {

    private byte[] data3;
    private int expectedLength = 20;
    /**
     * Cleared at the start of each parse, so it only ever holds values from the last response.
     */
    private List<Integer> thrustFactors = new ArrayList<>();

    public WriteControllerThrustFactorCommand() {
        super();

        setName("WRITE_THRUST_FACTOR");
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(final ControllerBleService service) {
        return "3ed57c76-893b-4d4f-8769-b35ab51e826b";
    }

    @Override
    public byte[] getData() {
        return this.data3;
    }

    /**
     * Set write data array.
     */
    public void setData(final int[] levels) {
        data3 = new byte[levels.length];
        for (int i = 0; i < levels.length; i++)
            data3[i] = (byte) levels[i];
    }

    @Override
    public List<Integer> parse() {
        thrustFactors.clear();

        if (FormatUtils.checkCorrectLength(getResponse(), expectedLength)) {
            for (int i = 0; i < expectedLength; i++) {
                // Bytes equal to 0xff are left out, so a response starting 10, 20, 30 and followed
                // by seventeen 0xff bytes yields [10, 20, 30].
                final int level = 0xff;
                if (level != (int) FormatUtils.convertFromLittleEndianToUnsigned(new byte[]{getResponse()[i]})) {
                    thrustFactors.add((int) FormatUtils.convertFromLittleEndianToUnsigned(new byte[]{getResponse()[i]}));
                }
            }
        }

        return thrustFactors;
    }

    @Override
    public void save(List<Object> toBeSaved) {
        for (Object object : toBeSaved) {
            if (object instanceof ControllerLiveDataEntity) {
                ControllerLiveDataEntity entity = ((ControllerLiveDataEntity) object);
                // An empty list leaves the entity's thrust factor unchanged; this happens when the
                // response was rejected or held only 0xff bytes.
                if (!this.thrustFactors.isEmpty()) {
                    entity.setThrustFactor(this.thrustFactors);
                }
            }
        }
    }
}
