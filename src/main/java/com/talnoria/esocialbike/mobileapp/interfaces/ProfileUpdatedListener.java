/*
 * Single callback signalling that the user profile was updated.
 */
package com.talnoria.esocialbike.mobileapp.interfaces;

public interface ProfileUpdatedListener {
    void onProfileUpdated();
}
