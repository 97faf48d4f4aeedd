package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Event to notify an click on back button pressed
 */
public class OnClickBackButtonEvent {
}
