/*
 * Asks for the fine location permission through Dexter for the fragment's activity and, once it is
 * granted, starts the bike connection used for registration. It reads the fragment's
 * registerListener and bikeToRegister only when the grant arrives, so they must be set by then. A
 * denial leaves everything as it was.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.changebattery;

import android.Manifest;

import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

class ChangeBatteryPermissionRequester implements Runnable {
    final ChangeBatteryFragment fragment;

    ChangeBatteryPermissionRequester(ChangeBatteryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Dexter.withActivity(fragment.getActivity())
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        // The fragment is told about the grant before the connection starts, so
                        // its own grant handling runs first.
                        ChangeBatteryFragment.onLocationPermissionGranted(fragment);
                        // Connects to the fragment's bike to register and reports results to the
                        // fragment's registerListener.
                        BikeConnectionLogic.getInstance().connectToBikeForRegister(fragment.registerListener, fragment.bikeToRegister, false);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // No rationale is shown: the request simply goes on, so the system
                        // permission prompt appears directly.
                        token.continuePermissionRequest();
                    }
                }).check();
    }
}
