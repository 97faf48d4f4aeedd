package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Event to notify the bike alarm management
 */
public class NotifyAlarmLand {
    /** True if is currently in alarm, otherwise false. */
    public boolean isInAlarm;

    /**
     * The field stays public and mutable, so a subscriber changing it affects later subscribers.
     */
    public NotifyAlarmLand(boolean isInAlarm) {
        this.isInAlarm = isInAlarm;
    }
}
