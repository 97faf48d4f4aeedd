/*
 * Base for utility write commands, built directly on BleCommand. Subclasses must resolve a
 * characteristic and accept a byte array value.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.utility;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.UtilityService;

public abstract class UtilityWriteCommand<V, T> extends BleCommand<V, T> {

    public abstract String getCharacteristicUUID(UtilityService service);

    public abstract void setValue(byte[] value);

    /**
     * The long and int overloads do nothing unless a subclass overrides them.
     */
    public void setValue(long value) {

    }

    public void setValue(int value) {

    }
}
