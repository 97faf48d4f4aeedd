/*
 * Shows the route settings screen by hosting one RoutesSettingsFragment under a toolbar with the
 * routes settings title and a back arrow. It receives its own dispatched tracker events and tints
 * the layout according to whether the state is ALARM.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings;

import android.app.Fragment;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.RoutesSettingsFragment;

/**
 * Route settings: measurement unit and the recording/sharing switches.
 */
public class NewRoutesSettingsActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener {

    @Override
    protected Fragment createFragment(int index) {
        // The fragment comes from its newInstance factory, and the index is not used in building
        // it.
        return RoutesSettingsFragment.newInstance();
    }

    @Override
    protected String getFragmentTag(int index) {
        // The same tag is returned for every index, matching the single fragment above.
        return RoutesSettingsFragment.TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.routes_settings_title));
        putFragmentContainerUnderToolbar();
        // The up arrow and its accessibility label are set only when a support action bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeActionContentDescription(R.string.accessibility_back);
        }
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        // This activity is its own listener, which routes tracker states into
        // onDispatchTrackerEvent.
        return this;
    }

    @Override
    public void onDispatchTrackerEvent(TrackerState trackerState) {
        // Only ALARM passes true; any other state, or null, passes false.
        tintLayoutForAlarm(trackerState == TrackerState.ALARM);
    }
}
