/*
 * Starts or stops logging on the addon. Both directions use the same request byte, and the
 * constructor flag picks the direction. parse() compares the response with the reply expected for
 * that direction and records the outcome in one of two flags, which callers read through the
 * getters. save() stores nothing.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;

import java.util.Arrays;

public class StartStopLogForDownloadBleCommand extends AddonBleCommand<Boolean, Object> {
    public static final String COMMAND_NAME = "START_STOP_LOG_FOR_DOWNLOAD";
    private boolean startLog;

    /**
     * These four bytes must match the response exactly for a start to count as successful.
     */
    private byte[] expectedStartResponse = {(byte) 0xAA, (byte)0xAA, (byte)0xAA, (byte)0xAA};

    private boolean logStoppedSuccessfully;
    private boolean logStartedSuccessfully;

    public StartStopLogForDownloadBleCommand(boolean startLog) {
        super();

        setName(COMMAND_NAME);
        setData(new byte[]{(byte) 0xF2});
        setWaitResponse(false);

        this.startLog = startLog;
    }

    public boolean isLogStartedSuccessfully() {
        return logStartedSuccessfully;
    }

    public boolean isLogStoppedSuccessfully() {
        return logStoppedSuccessfully;
    }

    public boolean isStartLog() {
        return startLog;
    }

    @Override
    public Boolean parse() {
        // Both flags are cleared first so a result from an earlier parse never carries over.
        logStoppedSuccessfully = false;
        logStartedSuccessfully = false;

        // If we requested to start the logging set the flag comparing the starting response with the expected one
        if (startLog) {
            // Arrays.equals needs the same length and the same bytes, so a longer or shorter reply
            // counts as failure.
            logStartedSuccessfully = Arrays.equals(expectedStartResponse, getResponse());
        } else {
            String logStoppeddResponse = new String(getResponse());
            // The stop reply is compared as text after decoding with the platform default charset.
            logStoppedSuccessfully = "UUUU".equals(logStoppeddResponse);
        }
        // Only the stop flag is returned, so callers that asked to start read
        // isLogStartedSuccessfully().
        return logStoppedSuccessfully;
    }

    @Override
    public void save(Object liveDataList) {

    }
}
