package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Event to notify that the user is leaving the navigation section, and from where.
 */
public class OnUserIsLeavingNavigationEvent {

    /**
     * Which control the user left by: a tab, the navigation drawer or the back button.
     */
    public enum FromSection{
        TAB,
        NAV_DRAWER,
        BACK_BUTTON
    }

    public FromSection mFromSection;

    public OnUserIsLeavingNavigationEvent(FromSection fromSection) {
        this.mFromSection = fromSection;
    }
}
