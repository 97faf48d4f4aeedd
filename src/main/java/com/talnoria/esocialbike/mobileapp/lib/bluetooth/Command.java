package com.talnoria.esocialbike.mobileapp.lib.bluetooth;

import android.os.Handler;

/**
 * This is the interface for a Command Object
 */
public interface Command {

    /**
     * Start the command request to the device
     */
    void execute();

    /**
     * Return the name of the Command
     *
     * @return
     */
    String getCommandName();

    /**
     * Callback that manage the response bytes returned by the command request.
     *
     * @param handler
     * @param readBytes
     */
    void onCommandExecuted(Handler handler, byte[] readBytes);
}
