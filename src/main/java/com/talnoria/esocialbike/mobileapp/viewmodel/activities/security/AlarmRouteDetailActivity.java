/*
 * Builds the fragment from the route id in the starting intent and keeps a reference to it as its
 * alarm listener. Because this screen returns itself as the dispatch listener, tracker states
 * arrive in onDispatchTrackerEvent and are narrowed to a single in-alarm flag for the fragment.
 * The back key reaches the fragment before the activity's own back handling runs.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.security;

import android.app.Fragment;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.security.AlarmRouteDetailFragment;

/**
 * Map of one alarm track (extra ALARM_ROUTE_ID). The alarm state and the back key are passed on
 * to the fragment.
 */
public class AlarmRouteDetailActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener {

    public static final String ALARM_ROUTE_ID = "ALARM_ROUTE_ID";

    /**
     * Implemented by the fragment showing the track.
     */
    public interface OnAlarmEventListener {
        void onInAlarm(boolean inAlarm);

        void onBackPressed();
    }

    private OnAlarmEventListener alarmEventListener;

    @Override
    protected Fragment createFragment(int index) {
        Bundle args = new Bundle();
        // An intent without ALARM_ROUTE_ID hands the fragment the route id 0.
        args.putInt(ALARM_ROUTE_ID, getIntent().getIntExtra(ALARM_ROUTE_ID, 0));
        AlarmRouteDetailFragment fragment = AlarmRouteDetailFragment.newInstance(args);
        // The listener is set only here, so it stays null until createFragment has run; the null
        // checks below rely on that.
        alarmEventListener = fragment;
        return fragment;
    }

    @Override
    protected String getFragmentTag(int index) {
        return AlarmRouteDetailFragment.TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.security_toolbar_title));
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
        if (alarmEventListener != null) {
            // Only TrackerState.ALARM gives true; every other state gives false.
            alarmEventListener.onInAlarm(trackerState == TrackerState.ALARM);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment is notified first, then super closes the screen as usual.
        if (alarmEventListener != null) {
            alarmEventListener.onBackPressed();
        }
        super.onBackPressed();
    }
}
