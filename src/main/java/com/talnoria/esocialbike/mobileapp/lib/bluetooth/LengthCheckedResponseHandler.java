/*
 * Follows the same reply flow as CommandResponseHandler, but an implemented command's reply must
 * first match expectedLength. It is then forwarded as code 1 with the float from
 * DataConversionHelper.fromLSBByteArrayToUnsignedFloat. A wrong length sends code 10 and an
 * unimplemented command sends code 5.
 */
package com.talnoria.esocialbike.mobileapp.lib.bluetooth;

import app.text.AppHelpers;

import android.os.Handler;
import android.os.Message;

/**
 * Handler for the command responses, a set of commands have this handler to guarantee correct length
 * float value
 */
class LengthCheckedResponseHandler extends Handler {
    final CommandManager commandManager;
    final Handler replyHandler;
    /**
     * Byte count every reply must have, fixed when the handler is built and passed to
     * CommandManager.checkCorrectLength.
     */
    final int expectedLength;

    LengthCheckedResponseHandler(CommandManager commandManager, Handler replyHandler, int expectedLength) {
        this.commandManager = commandManager;
        this.replyHandler = replyHandler;
        this.expectedLength = expectedLength;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Stopped before the switch, so any reply or status message ends the pending command's
        // timeout, even one that is then ignored.
        commandManager.timer.cancel();
        switch (msg.what) {
            case 1:
                if (commandManager.dataConversionHelper.isCommandImplemented((byte[]) msg.obj))
                {
                    if (CommandManager.checkCorrectLength((byte[]) msg.obj, expectedLength)) {
                        // Both flags are passed as (true, false), the same conversion LogEvent
                        // uses for its temperature fields.
                        AppHelpers.sendFloatMessage(DataConversionHelper.fromLSBByteArrayToUnsignedFloat((byte[]) msg.obj, true, false), replyHandler, 1);
                    } else {
                        replyHandler.sendEmptyMessage(10);
                    }
                } else {
                    replyHandler.sendEmptyMessage(5);
                }
                break;
            case 3:
                replyHandler.obtainMessage(3).sendToTarget();
                break;
            case 4:
                replyHandler.obtainMessage(4).sendToTarget();
                break;
        }
    }
}
