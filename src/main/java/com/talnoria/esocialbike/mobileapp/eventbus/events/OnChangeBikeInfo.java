package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Event to notify that user have modified bike info
 */
public class OnChangeBikeInfo {
}
