package com.talnoria.esocialbike.mobileapp.bluetooth.addon;

import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Command that asks the controller for the list of commands it accepts for the battery.
 */
public class BatteryCommandsListBleCommand extends AddonBleCommand<Set<String>, Object> {

    /**
     * Default constructor, sets the basic parameters for this command.
     */
    public BatteryCommandsListBleCommand() {
        super();
        this.setName("GET_BATTERY_COMMAND_LIST");
        this.setData(new byte[] {(byte) 0xE7});
        // Waits for the notified reply, which addResponse accumulates across chunks.
        this.setWaitResponse(true);
    }

    @Override
    public void addResponse(byte[] response) {
        // The reply may arrive in several chunks, so each one is appended. On a fresh instance the
        // response is null and addAll starts from this chunk.
        this.setResponse(ArrayUtils.addAll(this.getResponse(), response));
    }

    @Override
    public Set<String> parse() {
        DataConversionHelper helper = new DataConversionHelper();
        // The first entry of the received list is discarded
        List<String> commands = helper.fromBleByteArrayToCommandList(this.getResponse());
        // Needs at least one parsed entry, because remove(0) throws on an empty list.
        commands.remove(0);
        // The set drops any duplicate codes reported by the device.
        Set<String> setOfCommands = new HashSet<>(commands);
        // Commands that are always considered accepted
        setOfCommands.add("e0");
        setOfCommands.add("e2");
        setOfCommands.add("e7");
        setOfCommands.add("e8");
        setOfCommands.add("e1");
        setOfCommands.add("e3");
        setOfCommands.add("f1");
        setOfCommands.add("f2");
        setOfCommands.add("f3");
        setOfCommands.add("f4");
        setOfCommands.add("1b");
        setOfCommands.add("1c");
        setOfCommands.add("60");
        setOfCommands.add("7a");
        setOfCommands.add("f8");
        setOfCommands.add("f9");
        setOfCommands.add("46");
        setOfCommands.add("47");
        setOfCommands.add("48");
        setOfCommands.add("49");
        setOfCommands.add("4a");
        setOfCommands.add("4b");
        return setOfCommands;
    }

    @Override
    public void save(Object entity) {
        // It does not save anything
    }


}
