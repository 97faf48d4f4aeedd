/*
 * Delays a fine-location permission check until the countdown ends. If the activity has no
 * permission request pending, Dexter asks, and LocationPermissionListener connects on a grant.
 * Otherwise the activity's connectPending flag is set so it can connect later.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.main;

import android.Manifest;
import android.os.CountDownTimer;

import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.karumi.dexter.Dexter;

class LocationPermissionTimer extends CountDownTimer {

	/**
	 * Package-visible so LocationPermissionListener can reach them after a grant.
	 */
	final MainPageActivity activity;
	final String address;

	LocationPermissionTimer(MainPageActivity activity, long millisInFuture, long countDownInterval, String address) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
		this.address = address;
	}

	@Override
	public void onTick(long millisUntilFinished) {

	}

	@Override
	public void onFinish() {
		if (!activity.permissionPending) {
			Dexter.withActivity(BaseActivity.currentActivity).
					withPermission(Manifest.permission.ACCESS_FINE_LOCATION).withListener(new LocationPermissionListener(this)).onSameThread().check();
		} else {
			// connection is postponed until the activity allows it
			activity.connectPending = true;
		}
	}
}
