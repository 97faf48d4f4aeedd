package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Event to notify that the position has been sent while saving real-time data.
 */
public class OnPositionSendInSaveRTData {
}
