package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Event to notify a change of the bike connection state.
 */
public class ConnectionStateEvent {

    /**
     * Holds "CONNECTED", "CONNECTING" or "DISCONNECTED".
     */
    public String connectionState;

    public ConnectionStateEvent(String connectionState) {
        this.connectionState = connectionState;
    }
}
