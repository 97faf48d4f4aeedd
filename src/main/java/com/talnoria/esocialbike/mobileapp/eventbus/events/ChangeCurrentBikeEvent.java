package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Event to notify an action to change the current selected bike
 */
public class ChangeCurrentBikeEvent {
    /**
     * Final, so no subscriber can alter the id seen by later subscribers.
     */
    public final int itemId;

    public ChangeCurrentBikeEvent(int itemId) {
        this.itemId = itemId;
    }
}
