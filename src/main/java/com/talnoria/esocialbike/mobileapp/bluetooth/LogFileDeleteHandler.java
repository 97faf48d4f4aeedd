/*
 * Main-looper Handler passed to the command-log upload. On any message it deletes the file at its
 * manager's logFilePath and logs whether deletion succeeded.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;

import java.io.File;

class LogFileDeleteHandler extends Handler {

    final BluetoothCommandLogManager logManager;

    LogFileDeleteHandler(BluetoothCommandLogManager inst, Looper mainLooper) {
        super(mainLooper);
        this.logManager = inst;

    }

    @Override
    public void handleMessage(Message inputMessage) {
        super.handleMessage(inputMessage);
        // Reads the path when the message arrives; an upload instance's path is never reassigned.
        boolean delete = new File(logManager.logFilePath).delete();
        TalnoriaLogger.logDebug("BluetoothCommandLogManager", "Delete is OK: " + delete);
    }
}
