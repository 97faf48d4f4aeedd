/*
 * Continues splash start-up once the storage, phone-state and Wi-Fi-state permissions are
 * answered. If all are granted, it makes sure the map library is initialized. It then registers a
 * versioning listener that installs any newly detected map version, starts a version check, and
 * schedules SplashScreenActivity.autoLogin after 1500 ms. If any permission is refused, it only
 * shows a toast and the flow stops there. The same setup is written out three times: after a fresh
 * initialization, when the library reports it was already initialized, and when it was initialized
 * before this call.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.main;

import app.text.AppHelpers;

import android.os.Handler;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.SKMapsInitializationListener;
import com.skobbler.ngx.versioning.SKVersioningManager;
import com.skobbler.ngx.versioning.listeners.SKMapVersioningListener;

import java.util.List;

class PermissionCheckListener implements MultiplePermissionsListener {

	private final SplashScreenActivity activity;

	PermissionCheckListener(SplashScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPermissionsChecked(MultiplePermissionsReport report) {
		if (report.areAllPermissionsGranted()) {

			// In this branch the versioning setup and auto-login run from the initialization
			// callbacks below.
			if (!SKMaps.getInstance().isSKMapsInitialized()) {
				SKMaps.getInstance().initializeSKMaps(activity.getApplication(),
						new SKMapsInitializationListener() {
							@Override
							public void onLibraryInitialized(boolean successful) {
								SKVersioningManager.getInstance().setMapVersioningListener(new SKMapVersioningListener() {
									@Override
									public void onNewVersionDetected(int i) {
										// Only a newly detected version triggers an update; the
										// other callbacks are left empty.
										SKVersioningManager.getInstance().updateMapsVersion(i);
									}

									@Override
									public void onMapVersionSet(int i) {

									}

									@Override
									public void onNoNewVersionDetected() {

									}

									@Override
									public void onVersionFileDownloadTimeout() {

									}
								});
								SKVersioningManager.getInstance().checkNewVersion(10);
								// new Handler() binds to the Looper of the thread running this
								// callback; autoLogin runs there 1.5 s later.
								new Handler().postDelayed(() -> SplashScreenActivity.autoLogin(activity), 1500);
							}

							@Override
							public void onLibraryAlreadyInitialized() {
								SKVersioningManager.getInstance().setMapVersioningListener(new SKMapVersioningListener() {
									@Override
									public void onNewVersionDetected(int i) {
										SKVersioningManager.getInstance().updateMapsVersion(i);
									}

									@Override
									public void onMapVersionSet(int i) {

									}

									@Override
									public void onNoNewVersionDetected() {

									}

									@Override
									public void onVersionFileDownloadTimeout() {

									}
								});
								SKVersioningManager.getInstance().checkNewVersion(10);
								new Handler().postDelayed(() -> SplashScreenActivity.autoLogin(activity), 1500);
							}
						});
			} else {
				SKVersioningManager.getInstance().setMapVersioningListener(new SKMapVersioningListener() {
					@Override
					public void onNewVersionDetected(int i) {
						SKVersioningManager.getInstance().updateMapsVersion(i);
					}

					@Override
					public void onMapVersionSet(int i) {

					}

					@Override
					public void onNoNewVersionDetected() {

					}

					@Override
					public void onVersionFileDownloadTimeout() {

					}
				});
				SKVersioningManager.getInstance().checkNewVersion(10);
				new Handler().postDelayed(() -> SplashScreenActivity.autoLogin(activity), 1500);
			}
		} else {
			// Nothing in this listener asks for the permissions again.
			AppHelpers.showToast(R.string.required_permissions, Toast.LENGTH_LONG);
		}
	}

	@Override
	public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
		token.continuePermissionRequest();
	}
}
