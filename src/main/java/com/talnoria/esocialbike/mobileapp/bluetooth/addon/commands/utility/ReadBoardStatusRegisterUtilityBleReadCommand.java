/*
 * Reads the board status register through the utility service and caches the last accepted
 * response with its timestamp. save checks the response length and passes the data to
 * DataLoggerLogic for each BoardStatusRegisterEntity in the list. getSavedData later builds a
 * fresh entity from that cache and publishes it as the latest one. Observers are notified under
 * the boardStatusRegister key.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.utility;

import com.talnoria.esocialbike.mobileapp.bluetooth.services.UtilityService;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.BoardStatusRegisterEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;

public class ReadBoardStatusRegisterUtilityBleReadCommand extends UtilityReadCommand<byte[], List<Object>> {

    public static final String COMMAND_NAME = "READ_BOARD_STATUS_REGISTER";

    /**
     * Timestamp of the last BoardStatusRegisterEntity seen in save. If a later list has no entity,
     * the old value stays.
     */
    private long lastUnixTimestamp;
    /**
     * Stays null until a response passes the length check, and goes back to null when one fails
     * it. getSavedData uses that null to decide whether to return anything.
     */
    private byte[] lastBoardStatusData;

    public ReadBoardStatusRegisterUtilityBleReadCommand() {
        super();
        this.setName(COMMAND_NAME);
        this.setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(UtilityService service) {
        return service.getUuidBoardStatusRegister();
    }

    @Override
    public Object getSavedData() {
        if (lastBoardStatusData != null) {
            BoardStatusRegisterEntity entity = new BoardStatusRegisterEntity();
            // The entity returned by the logic is the one published as latest and handed back, not
            // the blank one passed in.
            entity = DataLoggerLogic.get().saveBoardStatusRegisterData(entity, lastUnixTimestamp, lastBoardStatusData);
            DataLoggerLogic.get().setLatestBoardStatusRegisterEntity(entity);
            return entity;
        } else
            return null;
    }

    @Override
    public byte[] parse() {
        return getResponse();
    }

    @Override
    public void save(List<Object> objects) {
        // A response that fails the 20-byte check clears the cache before any entity is touched,
        // so a following getSavedData returns null.
        if(!FormatUtils.checkCorrectLength(this.getResponse(), 20)) {
            // Invalid data
            lastBoardStatusData = null;
            return;
        }

        for (Object o : objects) {
            if (o instanceof BoardStatusRegisterEntity) {
                BoardStatusRegisterEntity entity = (BoardStatusRegisterEntity) o;
                lastUnixTimestamp = entity.getUnixTimestamp();
                DataLoggerLogic.get().saveBoardStatusRegisterData(entity, lastUnixTimestamp, this.getResponse());
            }
        }
        // The response is cached even when the list held no entity, and is then paired with a
        // timestamp from an earlier call.
        lastBoardStatusData = this.getResponse();
    }

    @Override
    public String getObserverKey() {
        return "boardStatusRegister";
    }

    @Override
    public boolean shouldNotifyObservers() {
        return true;
    }
}
