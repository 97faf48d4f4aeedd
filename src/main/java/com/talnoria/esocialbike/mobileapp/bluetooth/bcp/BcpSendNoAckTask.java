/*
 * A Runnable that captures a payload and two services, so that BcpManager.writeBCPDataNoAck can
 * run later on whatever thread executes the task.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp;

import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.Tracker2BleService;

final class BcpSendNoAckTask implements Runnable {
    /**
     * Only the array reference is kept, so changes made to the array before run reaches the write.
     */
    final byte[] payload;
    final BleService bleService;
    final Tracker2BleService trackerService;

    BcpSendNoAckTask(byte[] payload, BleService bleService, Tracker2BleService trackerService) {
        this.payload = payload;
        this.bleService = bleService;
        this.trackerService = trackerService;
    }

    @Override
    public final void run() {
        BcpManager.INSTANCE.writeBCPDataNoAck(this.payload, this.bleService, this.trackerService);
    }
}
