/*
 * Handles the reply to one pending command: it stops the command manager's timer, then forwards to
 * replyHandler the reply's leading little-endian int as code 1, code 5 for an unimplemented
 * command, or codes 3 and 4 unchanged.
 */
package com.talnoria.esocialbike.mobileapp.lib.bluetooth;

import app.text.AppHelpers;

import android.os.Handler;
import android.os.Message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Handler for the command responses that carry a little-endian integer value
 */
class CommandResponseHandler extends Handler {
    final CommandManager commandManager;
    final Handler replyHandler;

    CommandResponseHandler(CommandManager commandManager, Handler replyHandler) {
        this.commandManager = commandManager;
        this.replyHandler = replyHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The timer is cancelled for every incoming message, including what values the switch
        // ignores.
        commandManager.timer.cancel();
        switch (msg.what) {
            case 1:
                if (commandManager.dataConversionHelper.isCommandImplemented((byte[]) msg.obj))
                {
                    // Only the first four bytes are read. For example, 0x10 0x00 0x00 0x00 gives
                    // 16, and a reply shorter than four bytes makes getInt throw
                    // BufferUnderflowException.
                    ByteBuffer bb = ByteBuffer.wrap((byte[]) msg.obj).order(ByteOrder.LITTLE_ENDIAN);
                    int temp_int = bb.getInt();
                    AppHelpers.sendIntMessage(temp_int, replyHandler, 1);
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
