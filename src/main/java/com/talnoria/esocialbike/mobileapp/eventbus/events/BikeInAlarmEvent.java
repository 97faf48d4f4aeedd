package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Event to notify a new bike in alarm.
 */
public class BikeInAlarmEvent {

    /** True if is currently in alarm, otherwise false. */
    public boolean isInAlarm;
    /** The sequence number of the bike. */
    public String sequenceNumber;
    /** Cause of the alarm. */
    public Integer alarmCause;

    /**
     * alarmCause is a boxed Integer and may be null, so subscribers must check before unboxing.
     */
    public BikeInAlarmEvent(boolean isInAlarm, String sequenceNumber, Integer alarmCause) {
        this.isInAlarm = isInAlarm;
        this.sequenceNumber = sequenceNumber;
        this.alarmCause = alarmCause;
    }
}
