/*
 * Reads the addon's board status register characteristic and keeps a 20-byte reply for logging
 * through DataLoggerLogic. save stores the reply into each BoardStatusRegisterEntity it gets,
 * remembering that entity's timestamp, and getSavedData later builds a fresh entity from the kept
 * reply and that timestamp and makes it the latest one. Observers registered under
 * boardStatusRegister are notified.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonReadCharacteristicCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.AddonBleService;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.BoardStatusRegisterEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;

/**
 * Command that allows to read the board status register.
 */
public class ReadBoardStatusRegisterBleCommand extends AddonReadCharacteristicCommand<byte[], List<Object>> {

    public static final String COMMAND_NAME = "READ_BOARD_STATUS_REGISTER";

    private byte[] registerResponse;
    private long unixTimestamp;

    public ReadBoardStatusRegisterBleCommand() {
        super();
        this.setName(COMMAND_NAME);
        // No command bytes are set; the value comes from reading the characteristic itself.
        this.setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(AddonBleService service) {
        // The service argument is ignored; the UUID comes from a static getter.
        return  AddonBleService.getUuidReadBoardStatusRegister128();
    }

    @Override
    public Object getSavedData() {
        if (registerResponse != null) {
            // Each call saves and returns a new entity, so calling it twice logs the register
            // twice.
            BoardStatusRegisterEntity entity = DataLoggerLogic.get().saveBoardStatusRegisterData(new BoardStatusRegisterEntity(), unixTimestamp, registerResponse);
            DataLoggerLogic.get().setLatestBoardStatusRegisterEntity(entity);
            return entity;
        }
        return null;
    }

    @Override
    public byte[] parse() {
        return this.getResponse();
    }

    @Override
    public void save(List<Object> savingData) {
        if (FormatUtils.checkCorrectLength(this.getResponse(), 20)) {
            for (Object o : savingData) {
                if (o instanceof BoardStatusRegisterEntity) {
                    BoardStatusRegisterEntity entity = (BoardStatusRegisterEntity) o;
                    // With no BoardStatusRegisterEntity in the list the timestamp keeps its
                    // earlier value, which is zero on a fresh command.
                    unixTimestamp = entity.getUnixTimestamp();
                    DataLoggerLogic.get().saveBoardStatusRegisterData(entity, unixTimestamp, this.getResponse());
                }
            }
            // A reply failing the 20-byte check clears the kept reply instead, so getSavedData
            // then returns null.
            registerResponse = this.getResponse();
        }
        else
            registerResponse = null;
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
