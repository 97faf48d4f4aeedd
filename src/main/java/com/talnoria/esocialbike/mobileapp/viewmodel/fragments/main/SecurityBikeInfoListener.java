/*
 * Handles one antitheft-service poll started by AntitheftCommandListener's timer; the reply is
 * parsed as an array of bikes. For the bike whose Bluetooth name equals the current one, a
 * matching antitheft state ends polling the same way as the lock path: the ignore flag is cleared,
 * completed is set, the timer is cancelled and the fragment is updated. Every bike in the reply
 * also has its alarm state written to the bikes-in-alarm list in preferences, whether it matched
 * or not.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import app.text.AppHelpers;

import android.os.CountDownTimer;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.dto.security.SecurityBikeInfo;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.DiagnosticDataPreferences;

class SecurityBikeInfoListener implements VolleyResponseListener {

    final HomeBikeFragment fragment;
    final boolean enable;
    final boolean[] completed;
    final CountDownTimer timer;

    SecurityBikeInfoListener(HomeBikeFragment fragment, boolean enable, boolean[] completed, CountDownTimer timer) {
        this.fragment = fragment;
        this.enable = enable;
        this.completed = completed;
        this.timer = timer;
    }

    @Override
    public void onResponseParsed(String key, Object responseParsed) {

    }

    @Override
    public void onResponseSuccess(String key, String responseText) {
        SecurityBikeInfo[] bikesInfo = AppHelpers.fromJsonString(responseText, SecurityBikeInfo[].class);

        for (SecurityBikeInfo bike : bikesInfo) {
            // Matches on AppHelpers.getBikeBtName() as read when the reply arrives, not on a name
            // captured when the command was sent.
            if (UserSingleton.get().getCurrentBike() != null && AppHelpers.getBikeBtName().equals(bike.getBtName())) {
                // For example, enable true completes only once the bike reports antitheft on;
                // otherwise the next tick polls again.
                if (bike.isAntitheftOn() == enable) {
                    fragment.ignoreAntitheftUpdates = false;
                    completed[0] = true;
                    timer.cancel();
                    fragment.onUpdateAntitheftStatus(bike.isAntitheftOn());
                    HomeBikeFragment.setRefreshEnabled(fragment, true);
                }
            }
            // Runs for each bike in the reply, so the alarm list follows the latest poll.
            if (bike.isAlarmOn())
                DiagnosticDataPreferences.get().addBikeToListOfBikesInAlarm(bike.getBtName());
            else
                DiagnosticDataPreferences.get().removeBikeFromListOfBikesInAlarm(bike.getBtName());
        }

    }

    /**
     * Errors are ignored; the timer keeps polling, and its onFinish handles a command that never
     * confirms.
     */
    @Override
    public void onResponseError(String key, int error) {

    }

}
