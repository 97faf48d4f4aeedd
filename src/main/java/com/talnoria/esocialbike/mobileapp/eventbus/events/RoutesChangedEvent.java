package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Event to notify that the routes have changed.
 */
public class RoutesChangedEvent {
}
