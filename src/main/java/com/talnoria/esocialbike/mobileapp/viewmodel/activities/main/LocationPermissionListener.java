/*
 * Handles the answer to one fine-location permission request started by LocationPermissionTimer. A
 * grant passes the timer's stored address to its activity's connectWithPermissions. A denial only
 * writes a pre-connection debug line. A rationale prompt just resumes the request.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.main;

import com.talnoria.esocialbike.mobileapp.bluetooth.BleDebuggerCsv;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

class LocationPermissionListener implements PermissionListener {

	/**
	 * Supplies both the activity to call back and the address to connect to. Neither is changed
	 * after construction.
	 */
	private final LocationPermissionTimer timer;

	LocationPermissionListener(LocationPermissionTimer timer) {
		this.timer = timer;
	}

	@Override
	public void onPermissionGranted(PermissionGrantedResponse response) {
		if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
			BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "Permission Granted. Forwarding to scan...");
		}
		// Only this path starts a connection; after a denial nothing retries.
		timer.activity.connectWithPermissions(timer.address);
	}

	@Override
	public void onPermissionDenied(PermissionDeniedResponse response) {
		if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
			BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "Permission Denied. Aborting.");
		}
	}

	@Override
	public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
		// No rationale UI is shown; the pending request is resumed as is.
		token.continuePermissionRequest();
	}
}
