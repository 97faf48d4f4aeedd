/*
 * Sends one location-and-status request for the current user through SecurityLogic when its
 * countdown ends, passing the activity along. Its code matches LocationStatusRetryTimer line for
 * line.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.main;

import app.text.AppHelpers;

import android.os.CountDownTimer;

import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;

class LocationStatusTimer extends CountDownTimer {

	private final MainPageActivity activity;

	LocationStatusTimer(MainPageActivity activity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}

	@Override
	public void onTick(long millisUntilFinished) {

	}

	@Override
	public void onFinish() {
		SecurityLogic.getInstance().getLocationAndStatus(AppHelpers.getCurrentUserId(), activity);
	}
}
