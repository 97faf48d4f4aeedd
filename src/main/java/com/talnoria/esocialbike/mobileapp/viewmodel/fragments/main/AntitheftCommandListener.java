/*
 * Handles the server's reply to a remote antitheft or lock command and, when the command is
 * accepted, confirms it by polling the bike's state for up to a minute. An empty reply body starts
 * a CountDownTimer whose ticks poll through SecurityBikeInfoListener or BikeStatusListener, chosen
 * by fragment.isAntitheftLogic(). Those listeners set completed[0] and cancel the timer once the
 * bike reports the requested state. If the minute ends unconfirmed, the reply has a body, or the
 * request fails, the fragment's control is set back to the opposite of the requested state and
 * refresh is turned back on.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import app.text.AppHelpers;

import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;

class AntitheftCommandListener implements VolleyResponseListener {

    final HomeBikeFragment fragment;
    final boolean enable;
    /**
     * One-element array, so the poll listeners built on each tick can set the same flag that
     * onFinish later reads.
     */
    final boolean[] completed;
    final String bikeBtName;
    final String bikeId;

    AntitheftCommandListener(HomeBikeFragment fragment, boolean enable, boolean[] completed, String bikeBtName, String bikeId) {
        this.fragment = fragment;
        this.enable = enable;
        this.completed = completed;
        this.bikeBtName = bikeBtName;
        this.bikeId = bikeId;
    }

    @Override
    public void onResponseParsed(String key, Object responseParsed) {

    }

    @Override
    public void onResponseSuccess(String key, String responseText) {
        // A detached fragment gets no timer, no state change and no dialog.
        if (fragment.getActivity() == null) return;

        // Only an empty body counts as an accepted command; any text takes the else branch and is
        // handled as a rejection.
        if (responseText.isEmpty()) {
            final int[] attempts = new int[]{1};
            // start countdown timer polling the bike status
            new CountDownTimer(DateUtils.MINUTE_IN_MILLIS, DateUtils.SECOND_IN_MILLIS) {
                // Android's CountDownTimer ticks once at start and then about once a second until
                // the minute runs out, so there are up to about sixty status polls, each with a
                // fresh listener that holds this timer so it can cancel it.
                @Override
                public void onTick(long millisUntilFinished) {

                    // Held true for the whole polling window; it is cleared by the poll listener
                    // on a match or by onFinish on timeout.
                    if (!fragment.ignoreAntitheftUpdates) fragment.ignoreAntitheftUpdates = true;

                    attempts[0]++;

                    // poll through the antitheft service or the lock service
                    if(fragment.isAntitheftLogic())
                        SecurityLogic.getInstance().getLocationAndStatus(AppHelpers.getCurrentUserId(), new SecurityBikeInfoListener(fragment, enable, completed, this));
                    else
                        SecurityLogic.getInstance().getBikeStatus(bikeBtName, bikeId, new BikeStatusListener(fragment, bikeId, enable, completed, this));
                }

                @Override
                public void onFinish() {
                    // Runs only when the minute elapses without a cancel; refresh and the ignore
                    // flag are restored before the detached check, so they are reset even when the
                    // fragment is gone.
                    HomeBikeFragment.setRefreshEnabled(fragment, true);
                    fragment.ignoreAntitheftUpdates = false;
                    if (fragment.getActivity() == null) return;
                    // Still false means no poll matched; for example enable true ends with the
                    // control set OFF and the antitheft or lock enable error dialog.
                    if (!completed[0]) {

                        if (!enable)
                            fragment.applyAntitheftState(HomeBikeFragment.BikeControlState.ON);
                        else
                            fragment.applyAntitheftState(HomeBikeFragment.BikeControlState.OFF);

                        // The dialog text follows the same antitheft-versus-lock switch that chose
                        // the polling service.
                        if (fragment.isAntitheftLogic())
                            ErrorDialog
                                    .newInstance(enable ? R.string.remote_antitheft_enable_error : R.string.remote_antitheft_disable_error, fragment.getString(R.string.alert_title_error))
                                    .show(((BaseActivity) fragment.getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
                        else
                            ErrorDialog
                                    .newInstance(enable ? R.string.remote_lock_enable_error : R.string.remote_lock_disable_error, fragment.getString(R.string.alert_title_error))
                                    .show(((BaseActivity) fragment.getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
                    }
                }


            }.start();
        } else {
            // A reply with a body is reverted at once with the same dialog choice and no polling.
            HomeBikeFragment.setRefreshEnabled(fragment, true);
            if (!enable)
                fragment.applyAntitheftState(HomeBikeFragment.BikeControlState.ON);
            else
                fragment.applyAntitheftState(HomeBikeFragment.BikeControlState.OFF);
            if (fragment.isAntitheftLogic())
                ErrorDialog
                        .newInstance(enable ? R.string.remote_antitheft_enable_error : R.string.remote_antitheft_disable_error, fragment.getString(R.string.alert_title_error))
                        .show(((BaseActivity) fragment.getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
            else
                ErrorDialog
                        .newInstance(enable ? R.string.remote_lock_enable_error : R.string.remote_lock_disable_error, fragment.getString(R.string.alert_title_error))
                        .show(((BaseActivity) fragment.getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
        }
    }

    @Override
    public void onResponseError(String key, int error) {
        // A request failure shows a server-error toast instead of a dialog, with the same
        // reversion of the control.
        HomeBikeFragment.setRefreshEnabled(fragment, true);
        AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
        if (!enable)
            fragment.applyAntitheftState(HomeBikeFragment.BikeControlState.ON);
        else
            fragment.applyAntitheftState(HomeBikeFragment.BikeControlState.OFF);
    }
}
