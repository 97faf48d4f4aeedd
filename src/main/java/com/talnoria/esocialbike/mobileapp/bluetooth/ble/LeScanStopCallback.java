package com.talnoria.esocialbike.mobileapp.bluetooth.ble;

/**
 * used to notify that the scan has been stopped.
 *
 */

public interface LeScanStopCallback {
    /**
     * Has no arguments, so it does not say why the scan stopped.
     */
    void onLeScanStopped();
}
