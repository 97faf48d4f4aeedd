/*
 * Shows the app-info fragment under the toolbar with an up arrow, and turns the alarm tint on or
 * off as tracker events arrive.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.AppInfoFragment;

public class AppInfoActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener {

    @Override
    protected Fragment createFragment(int index) {
        return new AppInfoFragment();
    }

    @Override
    protected String getFragmentTag(int index) {
        return AppInfoFragment.TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.app_info));
        putFragmentContainerUnderToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onDispatchTrackerEvent(TrackerState trackerState) {
        // Only ALARM and NOT_IN_ALARM change the tint; any other state leaves the layout as it is.
        if(trackerState == TrackerState.ALARM) {
            tintLayoutForAlarm(true);
        } else if(trackerState == TrackerState.NOT_IN_ALARM) {
            tintLayoutForAlarm(false);
        }
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        // Returns itself as the dispatch listener, so onDispatchTrackerEvent above is the handler
        // offered to the base class.
        return this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
