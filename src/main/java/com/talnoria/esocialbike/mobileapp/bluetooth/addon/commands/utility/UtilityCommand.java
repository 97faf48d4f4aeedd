/*
 * Base for commands tied to the utility service. Each subclass must say which characteristic it
 * targets by resolving it from a UtilityService.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.utility;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.UtilityService;

public abstract class UtilityCommand<V, T> extends BleCommand<V, T> {

    public abstract String getCharacteristicUUID(UtilityService service);
}
