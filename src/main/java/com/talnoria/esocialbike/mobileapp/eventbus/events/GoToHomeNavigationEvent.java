package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Event to request going to the navigation home section.
 */
public class GoToHomeNavigationEvent {
}
