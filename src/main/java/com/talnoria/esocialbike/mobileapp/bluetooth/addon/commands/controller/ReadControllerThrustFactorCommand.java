/*
 * Reads a 20-byte thrust factor table over BLE. Each byte becomes an unsigned 0–255 value, and
 * bytes equal to 255 are dropped. Unlike the other commands, no payload is set, and the
 * characteristic UUID is a fixed string rather than one from the service. save writes the list to
 * each ControllerLiveDataEntity target only when the list is non-empty.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class ReadControllerThrustFactorCommand extends ControllerBleCommand<List<Integer>, List<Object>>
{
    /**
     * One list instance is reused, so every parse clears and refills the same object it returned
     * before.
     */
    private List<Integer> thrustFactors;
    public static final String COMMAND_NAME = "READ_THRUST_FACTOR";

    
    /**
     * The length of the effective data coming from the response to the command. 
     */
    private int thrustFactorLength = 20;

    /**
     * Instantiates a new Read Thrust Factor Command
     */
    public ReadControllerThrustFactorCommand()
    {
        super();
        // The list is created here so parse can clear it safely on its first call.
        thrustFactors = new ArrayList<>();
        setName(COMMAND_NAME);
        setWaitResponse(false);
    }
    
    /**
     * Parse.
     *
     * @return the thrust factors, skipping bytes equal to 255.
     */
    @Override
    public List<Integer> parse()
    {
        // Clearing first means a wrong-length response leaves the list empty.
        thrustFactors.clear();

        if (!FormatUtils.checkCorrectLength(getResponse(), thrustFactorLength))
        {
        } else
        {
            for(int i = 0; i< thrustFactorLength; i++){
                // Each byte is read as unsigned. For example, byte -1 becomes 255 and is skipped,
                // while 0x32 becomes 50 and is kept. The kept values stay in response order.
                if (255 != (int) FormatUtils.convertFromLittleEndianToUnsigned(new byte[]{getResponse()[i]}))
                    thrustFactors.add((int) FormatUtils.convertFromLittleEndianToUnsigned(new byte[]{getResponse()[i]}));
            }
        }
        return thrustFactors;
    }

    /**
     * Save.
     *
     * @param callbackTargetEntities The list of target Connected Bike entities to save data
     */
    @Override
    public void save(List<Object> callbackTargetEntities)
    {
        for (Object object : callbackTargetEntities) {
            if (object instanceof ControllerLiveDataEntity)
            {
                // An empty list, whether from a bad length or from all bytes being 255, leaves the
                // targets unchanged.
                if (!thrustFactors.isEmpty())
                {
                    ((ControllerLiveDataEntity) object).setThrustFactor(thrustFactors);
                }
            }
        }
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService controllerBleService) {
        // The UUID is a fixed string and ignores the service argument.
        return "63a2911a-6ca7-44ca-b1ce-fc0604151a3f";
    }
}
