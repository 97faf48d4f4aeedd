/*
 * Shows the crash-detection requests received from other users, in a single fragment under the
 * shared toolbar. createFragment passes the launching intent's action and its NOTIFICATION_USER_ID
 * extra to the fragment, so the fragment learns how the screen was opened and which user id came
 * with it. Title, Up navigation and alarm tinting behave like the sibling crash settings
 * activities.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.crash.CrashDetectionReceivedRequestsFragment;

public class CrashDetectionReceivedRequestsActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener {

    /**
     * Intent extra key read in createFragment; when the extra is absent, getStringExtra returns
     * null and that null is passed to the fragment.
     */
    public static final String NOTIFICATION_USER_ID = "NOTIFICATION_USER_ID";

    @Override
    protected android.app.Fragment createFragment(int fragmentId) {
        return CrashDetectionReceivedRequestsFragment.newInstance(getIntent().getAction(), getIntent().getStringExtra(NOTIFICATION_USER_ID));
    }

    @Override
    protected String getFragmentTag(int fragmentId) {
        return CrashDetectionReceivedRequestsFragment.TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.keep_me_safe));
        putFragmentContainerUnderToolbar();
        // Needs the action bar set up by the base onCreate; the Up arrow it enables is handled in
        // onOptionsItemSelected.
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
            // ALARM tints the layout; any other state, including null, clears the tint.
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
                // Up behaves like the Back key and returns true so the base class does not handle
                // the item again.
                onBackPressed();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
