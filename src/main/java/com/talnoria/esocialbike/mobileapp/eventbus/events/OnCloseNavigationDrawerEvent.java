package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Event to request closing the navigation drawer.
 */
public class OnCloseNavigationDrawerEvent {
}
