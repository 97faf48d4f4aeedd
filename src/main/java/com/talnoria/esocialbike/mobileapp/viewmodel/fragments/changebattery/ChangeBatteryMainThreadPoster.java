/*
 * Moves a view refresh onto the main thread: whatever thread runs it, it posts the fragment's
 * updateView to the main looper, where Android view changes must be made.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.changebattery;

import android.os.Handler;
import android.os.Looper;

class ChangeBatteryMainThreadPoster implements Runnable {
    final ChangeBatteryFragment fragment;

    ChangeBatteryMainThreadPoster(ChangeBatteryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(fragment::updateView);
    }
}
