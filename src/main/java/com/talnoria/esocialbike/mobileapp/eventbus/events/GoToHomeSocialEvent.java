package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Event to request going to the social home section.
 */
public class GoToHomeSocialEvent {
}
