/*
 * Hosts the crash-detection settings fragment under the common toolbar with the keep-me-safe
 * title. As in the other crash screens, the base SingleFragmentActivity gets the fragment and its
 * tag from createFragment and getFragmentTag. onCreate enables Up navigation, which
 * onOptionsItemSelected turns into a back press. Tracker states reach onDispatchTrackerEvent
 * through the listener the activity returns for itself.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.CrashDetectionSettingsFragment;

public class CrashDetectionSettingsActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener {


    @Override
    protected android.app.Fragment createFragment(int fragmentId) {
        // A new fragment instance is returned on each call; the fragmentId argument is not
        // consulted.
        return CrashDetectionSettingsFragment.newInstance();
    }

    @Override
    protected String getFragmentTag(int fragmentId) {
        return CrashDetectionSettingsFragment.TAG;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.keep_me_safe));
        putFragmentContainerUnderToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void setUpToolbarImage() {
        ImageView toolbarBackgroundImage = (ImageView) findViewById(R.id.backgroundImage);
        toolbarBackgroundImage.setImageDrawable(getResources().getDrawable(R.drawable.esb_bg));
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.color_header));
        }
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    @Override
    public void onDispatchTrackerEvent(TrackerState state) {
        // Only the alarm state tints the layout.
        if (state == TrackerState.ALARM) {
            // ALARM tints the layout and any other state clears it, so leaving the alarm state
            // restores the normal header look.
            tintLayoutForAlarm(true);
        } else {
            tintLayoutForAlarm(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                // Returns true so the Up item counts as consumed and is not passed on to the base
                // class.
                onBackPressed();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
