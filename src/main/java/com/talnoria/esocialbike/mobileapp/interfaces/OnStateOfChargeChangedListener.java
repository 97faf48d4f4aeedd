package com.talnoria.esocialbike.mobileapp.interfaces;

/**
 * Notified when the battery level of the bike changes or cannot be read.
 */
public interface OnStateOfChargeChangedListener {
    /** Called when a new battery level arrives. */
    void onStateOfChargeChanged(int batteryLevel);

    /**
     * Called instead of onStateOfChargeChanged when the battery level cannot be read.
     */
    void onStateOfChargeReadFailed();
}
