package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Event to notify an error while changing the antitheft status.
 */
public class AntitheftStatusChangeErrorEvent {
    public static final String ANTITHEFT_ON = "ANTITHEFT_ON";
    public static final String ANTITHEFT_OFF = "ANTITHEFT_OFF";

    /**
     * Meant to carry ANTITHEFT_ON or ANTITHEFT_OFF, but any string, including null, is accepted
     * unchecked.
     */
    public String antitheftStatus;

    public AntitheftStatusChangeErrorEvent(String antitheftStatus) {
        this.antitheftStatus = antitheftStatus;
    }
}
