package com.talnoria.esocialbike.mobileapp.bluetooth.addon;

import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;

/**
 * Identifies a ble command that gets called from the controller.
 *
 * @param <V> type of object created by parsing the data received from the command.
 * @param <T> type of entity to be saved with the data received from the command.
 */
public abstract class ControllerBleCommand<V, T> extends BleCommand<V, T> {


    /**
     * Returns the characteristic ID corresponding to the command.
     *
     * @param service the service to which the characteristic belongs (if it belongs to any).
     * @return the characteristic ID corresponding to the command.
     */
    public abstract String getCharacteristicUUID(ControllerBleService service);

}
