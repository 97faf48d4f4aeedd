package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;

/**
 * Handles a tap on the navigation "connect to bike" button. It clears the force-stop flag; with
 * Bluetooth off it asks the user to turn it on, otherwise it connects to the current bike once
 * the permissions are checked.
 */
class ConnectToBikeClickListener implements View.OnClickListener {

    final NavigationActivity activity;

    ConnectToBikeClickListener(NavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        BikeConnectionLogic.getInstance().setmForceStopConnection(false);
        BluetoothAdapter adapter = BTConnectionManager.getAdapter();
        if (adapter == null) {
            Toast.makeText(activity, R.string.bt_no_bluetooth_found, Toast.LENGTH_SHORT).show();
        } else if (!adapter.isEnabled()) {
            activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        } else {
            activity.checkPermissionAndConnect();
        }
    }
}
