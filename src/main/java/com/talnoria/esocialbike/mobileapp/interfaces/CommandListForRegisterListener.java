package com.talnoria.esocialbike.mobileapp.interfaces;

/**
 * Notified when the e-Bike's command list has been received.
 */
public interface CommandListForRegisterListener {
    /**
     * Called on both outcomes; check success before relying on any received command list.
     */
    void onCommandListReceived(boolean success);
}
