package com.talnoria.esocialbike.mobileapp.interfaces;

/**
 * Notified of alarm, alarm-off and crash events from the tracker, identified by sequence number.
 */
public interface TrackerNotificationListener {
    /**
     * alarmCause is a boxed Integer, so handle null before unboxing; sequenceNumber identifies the
     * bike.
     */
    void onAlarmEventReceived(String sequenceNumber, Integer alarmCause, boolean setAlarm);
    void onCrashReceived(String sequenceNumber);
    void onAlarmOffEventReceived(String sequenceNumber);
}
