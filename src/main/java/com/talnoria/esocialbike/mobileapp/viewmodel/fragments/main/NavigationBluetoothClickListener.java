package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;

/**
 * Handles a tap on the navigation Bluetooth control. It clears the force-stop flag, then asks
 * whether Bluetooth is on, and the result comes back through a Handler.
 */
class NavigationBluetoothClickListener implements View.OnClickListener {

    final HomeNavigationFragment fragment;

    NavigationBluetoothClickListener(HomeNavigationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        BikeConnectionLogic.getInstance().setmForceStopConnection(false);
        BikeListLogic.get().checkIfBTisEnabled(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The instanceof test also covers a detached fragment, where getActivity is null.
                // msg.what is passed on as the check result.
                if (fragment.getActivity() instanceof MainPageActivity) {
                    ((MainPageActivity) fragment.getActivity()).setUserDeniedBluetoothActivation(false);
                    ((MainPageActivity) fragment.getActivity()).onCheckBTResponseReceived(msg.what);
                }
            }
        });
    }
}
