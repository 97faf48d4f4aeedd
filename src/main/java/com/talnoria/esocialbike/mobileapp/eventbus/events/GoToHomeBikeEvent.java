package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Event to request going to the bike home section.
 */
public class GoToHomeBikeEvent {
}
