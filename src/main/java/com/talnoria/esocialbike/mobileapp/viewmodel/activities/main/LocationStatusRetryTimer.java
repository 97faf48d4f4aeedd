/*
 * When the countdown finishes, asks SecurityLogic once for the current user's location and status,
 * passing the activity along. onTick is empty, so only the finish has any effect.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.main;

import app.text.AppHelpers;

import android.os.CountDownTimer;

import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;

class LocationStatusRetryTimer extends CountDownTimer {

	private final MainPageActivity activity;

	LocationStatusRetryTimer(MainPageActivity activity, long millisInFuture, long countDownInterval) {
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
