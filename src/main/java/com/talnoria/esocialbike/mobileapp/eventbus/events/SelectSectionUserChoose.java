package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Event to notify the tab section chosen by the user.
 */
public class SelectSectionUserChoose {

    /**
     * A plain tab index; no range is checked here, so subscribers must validate it.
     */
    public int tabSection;

    public SelectSectionUserChoose(int tabSection) {
        this.tabSection = tabSection;
    }
}
