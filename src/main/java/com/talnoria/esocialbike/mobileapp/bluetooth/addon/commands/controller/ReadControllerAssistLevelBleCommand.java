/*
 * Reads the controller's current assist level over BLE and copies it to live-data entities and to
 * the current bike. The constructor sets the command name, a one-byte payload and no-wait mode.
 * parse decodes one or three response bytes into fields, and save then writes whichever of those
 * fields are non-null. save only reads what the last parse stored, so parse must run first.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.CommandType;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;

public class ReadControllerAssistLevelBleCommand extends ControllerBleCommand<Integer, List<Object>>
{
    /**
     * Assist Level variable.
     */
    private Integer assistLevel;
    /**
     * These two are set only by a three-byte response. A one-byte response leaves them at whatever
     * an earlier parse stored.
     */
    private Integer minAssistLevel;
    private Integer maxAssistLevel;

    /**
     * Instantiates a new "Read Assist Level" command.
     */
    public ReadControllerAssistLevelBleCommand()
    {
        super();
        setName(CommandType.READ_CONTROLLER_ASSIST_LEVEL.name());
        byte[] commandCode = new byte[1];
        /* Perform an explicit read */
        commandCode[0] = (byte) 0x64;
        setData(commandCode);
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService controllerBleService) {
        return controllerBleService.getCONTROLLER_ACTUAL_ASSIST_LEVEL_UUID();
    }

    /**
     * Parse.
     *
     * @return the Assist Level as an integer.
     */
    @Override
    public Integer parse()
    {
        if (FormatUtils.checkCorrectLength(getResponse(), 3))
        {
            // The bytes are signed Java bytes, so any value from 0x80 up turns negative when cast;
            // for example, 0xFF gives -1.
            assistLevel = (int) getResponse()[0];
            minAssistLevel = (int) getResponse()[1];
            maxAssistLevel = (int) getResponse()[2];
        } else if(FormatUtils.checkCorrectLength(getResponse(), 1)) {
            // A one-byte response carries only the current level.
            assistLevel = (int) getResponse()[0];
        } else {
            // Any other length clears all three fields, so save then writes nothing.
            assistLevel = null;
            minAssistLevel = null;
            maxAssistLevel = null;
        }
        return assistLevel;
    }

    /**
     * Save.
     *
     * @param callbackTargetEntities The list of target Connected Bike entities to save data
     */
    @Override
    public void save(List<Object> callbackTargetEntities)
    {
        for (Object object : callbackTargetEntities)
        {
            if (object instanceof ControllerLiveDataEntity)
            {
                if (assistLevel != null)
                {
                    ((ControllerLiveDataEntity) object).setControllerActualAssistLevel(assistLevel);
                    // The current bike in UserSingleton is updated once for each matching entity
                    // in the list.
                    UserSingleton.get().getCurrentBike().setControllerAssistantLevel(assistLevel);
                }
                // The bike's min and max are written only when the list holds at least one
                // ControllerLiveDataEntity, because these checks sit inside that type check.
                if (minAssistLevel!=null){
                    UserSingleton.get().getCurrentBike().setMinAssistLevel(minAssistLevel);
                }
                if (maxAssistLevel!=null){
                    UserSingleton.get().getCurrentBike().setMaxAssistLevel(maxAssistLevel);
                }
            }
        }
    }

}
