/*
 * Single callback signalling a profile update from the settings screen.
 */
package com.talnoria.esocialbike.mobileapp.interfaces;

public interface SettingsFragmentListener {
    void onProfileUpdated();
}
