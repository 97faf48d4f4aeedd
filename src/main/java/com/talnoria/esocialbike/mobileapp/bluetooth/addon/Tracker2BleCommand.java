package com.talnoria.esocialbike.mobileapp.bluetooth.addon;

import com.talnoria.esocialbike.mobileapp.bluetooth.services.Tracker2BleService;

/**
 * Identifies a ble command that gets called from the tracker2Manager.
 *
 * @param <V> type of object created by parsing the data received from the command.
 * @param <T> type of entity to be saved with the data received from the command.
 */
public abstract class Tracker2BleCommand<V, T> extends BleCommand<V, T> {

    /**
     * Returns the characteristic ID corresponding to the command.
     *
     * @param service the service to which the characteristic belongs (if it belongs to any).
     * @return the characteristic ID corresponding to the command.
     */
    public abstract String getCharacteristicUUID(Tracker2BleService service);


}
