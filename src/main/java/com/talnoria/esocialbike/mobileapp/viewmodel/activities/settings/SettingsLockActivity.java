/*
 * Hosts the lock mode settings fragment with a titled toolbar and an up arrow that behaves like
 * back. Unlike its sibling settings screens, it does not place the fragment container under the
 * toolbar. Tracker events tint the layout only in the ALARM state.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.SettingsLockFragment;

public class SettingsLockActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener {

    @Override
    protected Fragment createFragment(int position) {
        return SettingsLockFragment.newInstance();
    }

    @Override
    protected String getFragmentTag(int position) {
        return SettingsLockFragment.TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle( getString(R.string.settings_lock_mode) );
        // Guarded because the support action bar may be absent, in which case no up arrow is
        // shown.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeActionContentDescription(R.string.accessibility_back);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow runs the same back handling as the hardware key.
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void setUpToolbarImage() {
        ImageView toolbarImage = findViewById(R.id.backgroundImage);
        // Uses the default backdrop image, and colors the toolbar only when it exists.
        toolbarImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.esb_background_default));
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.color_header));
        }
    }

    @Override
    public void onDispatchTrackerEvent(TrackerState state) {
        // Passes true exactly when the state is ALARM; every other state passes false.
        tintLayoutForAlarm(state == TrackerState.ALARM);
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }
}
