/*
 * Single callback signalling that the profile image was updated.
 */
package com.talnoria.esocialbike.mobileapp.interfaces;

public interface ProfileFragmentListener {
    void onImageUpdated();
}
