/*
 * A Runnable that defers a BcpManager.sendMessage call with the captured payload and services. It
 * differs from the no-ack task only in which manager method it calls, and it keeps the array by
 * reference the same way.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp;

import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.Tracker2BleService;

final class BcpSendTask implements Runnable {
    final byte[] payload;
    final BleService bleService;
    final Tracker2BleService trackerService;

    BcpSendTask(byte[] payload, BleService bleService, Tracker2BleService trackerService) {
        this.payload = payload;
        this.bleService = bleService;
        this.trackerService = trackerService;
    }

    @Override
    public final void run() {
        // Sent with the default ack request, without clearing the buffers.
        BcpManager.INSTANCE.sendMessage(this.payload, this.bleService, this.trackerService);
    }
}
