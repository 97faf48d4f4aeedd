/*
 * Shows the bike settings screen. Its motor setup row opens MotorSetupActivity only after three
 * checks in order: the user is not a demo account, a bike is connected, and the controller's
 * thrust factor list has a valid shape. Each failed check instead shows an ErrorDialog through the
 * hosting BaseActivity's support fragment manager.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.MotorSetupActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;

public class BikeSettingsFragment extends Fragment {


    public static final String TAG = BikeSettingsFragment.class.getSimpleName();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_bike_settings, container, false);

        rootView.findViewById(R.id.motor_setup).setOnClickListener(v -> {
            // A demo user is stopped first, even with a bike connected. A null user or a detached
            // fragment skips this check and falls through to the connection test.
            if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().isDemoAccount() && getActivity() != null) {
                ErrorDialog.newInstance(R.string.demo_account_alert)
                        .show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
            } else {
                if (BTConnectionManager.isBikeConnected()) {
                    // The list is accepted only when its size equals twice its first element plus
                    // one. For example, a first value of 3 needs exactly 7 entries. A null or
                    // empty list is rejected before get(0) is read.
                    if (DataLoggerLogic.get().getControllerLiveData().getThrustFactor() != null
                            && !DataLoggerLogic.get().getControllerLiveData().getThrustFactor().isEmpty()
                            && (DataLoggerLogic.get().getControllerLiveData().getThrustFactor().size() == (DataLoggerLogic.get().getControllerLiveData().getThrustFactor().get(0) * 2 + 1))) {
                        Intent motorSetupIntent = new Intent(getActivity(), MotorSetupActivity.class);
                        startActivity(motorSetupIntent);
                    } else {
                        ErrorDialog.newInstance(R.string.motor_tuning_not_available, getString(R.string.alert_title_warning)).show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
                    }
                } else {
                    ErrorDialog.newInstance(R.string.motor_tuning_not_connected, getString(R.string.alert_title_warning)).show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
                }
            }
        });

        return rootView;
    }
}
