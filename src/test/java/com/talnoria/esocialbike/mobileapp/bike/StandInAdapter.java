package com.talnoria.esocialbike.mobileapp.bike;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * The phone's adapter with the stand-in bikes around it: an LE scan hears each bike that is in
 * range (its advertisement arrives on the main looper, as the stack delivers it).
 */
@Implements(BluetoothAdapter.class)
public class StandInAdapter extends ShadowBluetoothAdapter {

    @Implementation
    @Override
    protected boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
        boolean started = super.startLeScan(callback);
        if (started) {
            Handler main = new Handler(Looper.getMainLooper());
            for (StandInBike bike : StandInBike.bikesInRange()) {
                main.postDelayed(() -> {
                    if (getLeScanCallbacks().contains(callback) && bike.isInRange()) {
                        callback.onLeScan(bike.device(), -50, new byte[0]);
                    }
                }, 100);
            }
        }
        return started;
    }
}
