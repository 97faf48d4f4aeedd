/*
 * Carries a single flag telling whether the navigation page is selected.
 */
package com.talnoria.esocialbike.mobileapp.eventbus.events;

public class OnNavigationPageSelectedEvent {
    public boolean isSelected;

    public OnNavigationPageSelectedEvent(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
