/*
 * Holds an antitheft status change for the bike with the given sequence number, plus a flag
 * telling receivers whether to show a message; all fields are public and mutable.
 */
package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Event to notify a change of the antitheft status.
 */
public class AntitheftStatusChangeEvent {

    public static final String ANTITHEFT_ON = "ANTITHEFT_ON";
    public static final String ANTITHEFT_OFF = "ANTITHEFT_OFF";

    public String antitheftStatus;
    public String sequenceNumber;
    public boolean shouldShowMessage;

    public AntitheftStatusChangeEvent(String antitheftStatus, String sequenceNumber, boolean shouldShowMessage) {
        this.antitheftStatus = antitheftStatus;
        this.sequenceNumber = sequenceNumber;
        this.shouldShowMessage = shouldShowMessage;
    }
    /**
     * The two-argument form sets shouldShowMessage to true, so leaving out the flag means a
     * message is shown.
     */
    public AntitheftStatusChangeEvent(String antitheftStatus, String sequenceNumber) {
        this.antitheftStatus = antitheftStatus;
        this.sequenceNumber = sequenceNumber;
        this.shouldShowMessage = true;
    }
}
