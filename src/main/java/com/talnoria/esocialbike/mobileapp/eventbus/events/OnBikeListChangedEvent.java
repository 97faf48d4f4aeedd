package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Event to notify that the bike list of the user is changed.
 */
public class OnBikeListChangedEvent {
    /**
     * The event may carry false, so subscribers should check the flag before reloading.
     */
    public boolean bikeListChanged;

    public OnBikeListChangedEvent(boolean bikeListChanged) {
        this.bikeListChanged = bikeListChanged;
    }
}
