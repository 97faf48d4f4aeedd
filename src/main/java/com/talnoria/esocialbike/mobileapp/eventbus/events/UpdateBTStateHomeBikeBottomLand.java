package com.talnoria.esocialbike.mobileapp.eventbus.events;

import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeBikeFragment;

/**
 * Event to update the bluetooth state in the bike home bottom view
 */
public class UpdateBTStateHomeBikeBottomLand {
    /**
     * Uses the fragment's own BluetoothState enum, so this event is tied to HomeBikeFragment.
     */
    public HomeBikeFragment.BluetoothState bluetoothState;

    public UpdateBTStateHomeBikeBottomLand(HomeBikeFragment.BluetoothState bluetoothState) {
        this.bluetoothState = bluetoothState;
    }
}
