package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Event to request going to the cockpit home section.
 */
public class GoToHomeCockpitEvent {
}
