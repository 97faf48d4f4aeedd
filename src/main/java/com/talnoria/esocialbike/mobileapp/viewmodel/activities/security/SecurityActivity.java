/*
 * Hosts a SecurityHistoryFragment created with empty arguments. The fragment container is placed
 * below a toolbar that has an up arrow. Returning itself as the dispatch listener makes tracker
 * states reach onDispatchTrackerEvent, which tints the layout.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.security;

import android.app.Fragment;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.security.SecurityHistoryFragment;

/**
 * Security section of a plus bike: the history of the alarm (theft) tracks. The layout follows
 * the tracker alarm state.
 */
public class SecurityActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener {

    @Override
    protected Fragment createFragment(int index) {
        return SecurityHistoryFragment.newInstance(new Bundle());
    }

    @Override
    protected String getFragmentTag(int index) {
        return SecurityHistoryFragment.TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.security_toolbar_title));
        // Without this the single fragment would sit under the toolbar.
        putFragmentContainerUnderToolbar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeActionContentDescription(R.string.accessibility_back);
        }
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    @Override
    public void onDispatchTrackerEvent(TrackerState trackerState) {
        // The alarm tint is on only for TrackerState.ALARM and is turned off for any other state.
        tintLayoutForAlarm(trackerState == TrackerState.ALARM);
    }
}
