/*
 * Shows the bike settings screen by hosting one BikeSettingsFragment under a toolbar with the bike
 * settings title and a back arrow. The screen listens for its own dispatched tracker events and
 * tints its layout according to whether the tracker state is ALARM.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings;

import android.app.Fragment;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.BikeSettingsFragment;

/**
 * Settings of the current bike (the motor setup entry).
 */
public class BikeSettingsActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener {

    @Override
    protected Fragment createFragment(int index) {
        // A new fragment with no arguments is built for every index; the index is not read.
        return new BikeSettingsFragment();
    }

    @Override
    protected String getFragmentTag(int index) {
        // The tag does not depend on the index, so it always names the single fragment built
        // above.
        return BikeSettingsFragment.TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.bike_settings_title));
        putFragmentContainerUnderToolbar();
        // The support action bar can be absent, so the up arrow and its spoken back label are set
        // only when it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeActionContentDescription(R.string.accessibility_back);
        }
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        // The activity returns itself as the listener for dispatched events, so tracker states
        // reach onDispatchTrackerEvent below.
        return this;
    }

    @Override
    public void onDispatchTrackerEvent(TrackerState trackerState) {
        // Only ALARM passes true; every other state, and null, passes false.
        tintLayoutForAlarm(trackerState == TrackerState.ALARM);
    }
}
