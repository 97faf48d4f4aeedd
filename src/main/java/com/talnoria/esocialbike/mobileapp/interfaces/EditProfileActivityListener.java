package com.talnoria.esocialbike.mobileapp.interfaces;

/**
 * Listener for the edit profile screen.
 */
public interface EditProfileActivityListener {
    void onOpenSexDialog(String sex);

    /**
     * A separate entry point from updateProfileAfterFBSync; implementers must handle both.
     */
    void onUpdateProfile();

    void updateProfileAfterFBSync();
}
