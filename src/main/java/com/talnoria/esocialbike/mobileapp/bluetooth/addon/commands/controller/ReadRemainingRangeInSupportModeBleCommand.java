/*
 * Reads a five-byte table of remaining range values and, in save, picks the entry that matches the
 * entity's current assist level. parse only keeps a copy of the bytes. save decodes the chosen
 * byte, stores the result on the entity and on this command, and reports it to AutonomyManager.
 * getSavedData and the observer key expose that stored value, so they reflect the last save, not
 * the last parse.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AutonomyManager;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.Arrays;
import java.util.List;

public class ReadRemainingRangeInSupportModeBleCommand extends ControllerBleCommand<byte[], List<Object>> {

    public static final String COMMAND_NAME = "READ_REMAINING_RANGE_IN_SUPPORT_MODE";

    /**
     * Response bytes
     */
    private byte[] responseBytes;

    /**
     * Set only by save, and null until save runs or when the assist level has no matching byte.
     */
    private Integer remainingRange;

    /**
     * Expected response length.
     */
    private int expectedLength = 5;

    public ReadRemainingRangeInSupportModeBleCommand() {
        super();

        setName(COMMAND_NAME);
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(final ControllerBleService service) {
        return ControllerBleService.getRemainingRangeInSupportModeUuid128();
    }

    @Override
    public Object getSavedData() {
        return this.remainingRange;
    }

    @Override
    public byte[] parse() {
        if (!FormatUtils.checkCorrectLength(getResponse(), expectedLength))
            responseBytes = null;
        else
            responseBytes = Arrays.copyOf(getResponse(), 5);
        return responseBytes;
    }

    @Override
    public void save(List<Object> toBeSaved) {
        for (Object object : toBeSaved) {
            // Skipped when parse rejected the response, so the entity keeps its previous range and
            // nothing is reported.
            if (object instanceof ControllerLiveDataEntity && this.responseBytes != null) {
                ControllerLiveDataEntity entity = ((ControllerLiveDataEntity) object);
                if (entity.getControllerActualAssistLevel() != null
                        && entity.getControllerActualAssistLevel() > 0
                        && entity.getControllerActualAssistLevel() <= this.responseBytes.length) {
                    final int actualSupportModeAssistLevel = entity.getControllerActualAssistLevel();
                    // The assist level counts from 1, so level 3 reads responseBytes[2], and that
                    // single byte is turned into an int through FormatUtils.
                    remainingRange = (int) FormatUtils.convertFromLittleEndianToUnsigned(new byte[]{this.responseBytes[actualSupportModeAssistLevel - 1]});
                    entity.setRemainingRangeInSupportMode(this.remainingRange);
                    AutonomyManager.getInstance().reportNewAutonomyValue((double) this.remainingRange.intValue());
                } else {
                    remainingRange = null;
                    entity.setRemainingRangeInSupportMode(null);
                    AutonomyManager.getInstance().reportNewAutonomyValue(0.0);
                }
            }
        }
    }

    @Override
    public String getObserverKey() {
        return "remainingRangeInSupportMode";
    }

    @Override
    public boolean shouldNotifyObservers() {
        return true;
    }
}
