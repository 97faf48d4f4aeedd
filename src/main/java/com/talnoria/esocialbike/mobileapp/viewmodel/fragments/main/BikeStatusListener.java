/*
 * Checks one lock-service status poll started by AntitheftCommandListener's timer and ends the
 * polling when the bike reports the requested lock state. On a match it clears the fragment's
 * ignore flag, sets the shared completed flag so the timeout path shows no error, cancels the
 * timer and pushes the new lock and antitheft state into the fragment and the current bike. A
 * reply that doesn't match is dropped and the next tick polls again; errors are ignored too.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import app.text.AppHelpers;

import android.os.CountDownTimer;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.security.BikeStatusDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

class BikeStatusListener implements VolleyResponseListener {

    final HomeBikeFragment fragment;
    final String bikeId;
    final boolean enable;
    final boolean[] completed;
    final CountDownTimer timer;

    BikeStatusListener(HomeBikeFragment fragment, String bikeId, boolean enable, boolean[] completed, CountDownTimer timer) {
        this.fragment = fragment;
        this.bikeId = bikeId;
        this.enable = enable;
        this.completed = completed;
        this.timer = timer;
    }

    @Override
    public void onResponseParsed(String key, Object responseParsed) {

    }

    @Override
    public void onResponseSuccess(String key, String responseText) {
        BikeStatusDTO getBikeStatusDTO = AppHelpers.fromJsonString(responseText, BikeStatusDTO.class);


        // Compares against the bike id captured when the command was sent, so a reply that arrives
        // after the user switched bikes changes nothing.
        if (UserSingleton.get().getCurrentBike() != null && UserSingleton.get().getCurrentBike().getId().equals(bikeId)) {
            // enable true waits for LOCKED, false for UNLOCKED.
            SecurityLogic.LockState result = enable ? SecurityLogic.LockState.LOCKED : SecurityLogic.LockState.UNLOCKED;
            if (getBikeStatusDTO.getLockStatus() == result) {
                fragment.ignoreAntitheftUpdates = false;
                completed[0] = true;
                timer.cancel();
                fragment.onUpdateLockStatus(enable);
                UserSingleton.get().getCurrentBike().setIsLocked(enable);
                fragment.onUpdateAntitheftStatus(getBikeStatusDTO.isAntitheftOn());
                HomeBikeFragment.setRefreshEnabled(fragment, true);
            }
        }


    }

    @Override
    public void onResponseError(String key, int error) {

    }

}
