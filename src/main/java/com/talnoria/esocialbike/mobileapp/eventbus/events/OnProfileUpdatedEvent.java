package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Event to notify that the user profile has been updated.
 */
public class OnProfileUpdatedEvent {
}
