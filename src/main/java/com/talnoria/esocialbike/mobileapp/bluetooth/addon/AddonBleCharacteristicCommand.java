package com.talnoria.esocialbike.mobileapp.bluetooth.addon;

import com.talnoria.esocialbike.mobileapp.bluetooth.services.AddonBleService;

/**
 * Addon command addressed by characteristic UUID. Subclasses resolve the UUID from the given
 * service.
 */
public abstract class AddonBleCharacteristicCommand<V, T> extends BleCommand<V, T> {

    /**
     * Returns the characteristic ID corresponding to the command.
     *
     * @param service the service to which the characteristic belongs (if it belongs to any).
     * @return the characteristic ID corresponding to the command.
     */
    public abstract String getCharacteristicUUID (AddonBleService service);
}
