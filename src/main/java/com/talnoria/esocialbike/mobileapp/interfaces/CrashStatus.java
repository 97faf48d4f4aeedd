/*
 * Lists the three crash states: on, off and reset.
 */
package com.talnoria.esocialbike.mobileapp.interfaces;

public enum CrashStatus {
    CRASH_ON,
    CRASH_OFF,
    CRASH_RESET
}
