package com.talnoria.esocialbike.mobileapp.interfaces;

/**
 * Notified when the assist level of the bike changes or cannot be read.
 */
public interface OnAssistLevelChangedListener {
    /** Called when a new assist level arrives. */
    void onAssistLevelChanged(String assistLevel);

    /**
     * Called instead of onAssistLevelChanged when no assist level could be read.
     */
    void onAssistLevelReadFailed();
}
