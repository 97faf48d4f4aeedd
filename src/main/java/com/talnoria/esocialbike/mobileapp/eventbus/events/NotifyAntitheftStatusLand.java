package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Event to notify the antitheft status management
 */
public class NotifyAntitheftStatusLand {
    /**
     * A boolean here, unlike the string statuses used by the other antitheft events.
     */
    public boolean antitheftStatus;

    public NotifyAntitheftStatusLand(boolean antitheftStatus) {
        this.antitheftStatus = antitheftStatus;
    }
}
