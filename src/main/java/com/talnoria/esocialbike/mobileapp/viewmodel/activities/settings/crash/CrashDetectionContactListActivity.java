/*
 * Hosts the crash-detection contact list screen as a single fragment inside the shared toolbar
 * layout of SingleFragmentActivity. The base class asks createFragment and getFragmentTag for the
 * fragment and its tag, and both ignore the fragment id. onCreate sets the keep-me-safe title,
 * places the container under the toolbar and shows the Up arrow, which onOptionsItemSelected turns
 * into a back press. Tracker states reach onDispatchTrackerEvent because
 * getOnDispatchActivityEventListener returns the activity itself.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.CrashDetectionContactListFragment;

public class CrashDetectionContactListActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener {


    @Override
    protected android.app.Fragment createFragment(int fragmentId) {
        return CrashDetectionContactListFragment.newInstance();
    }

    @Override
    protected String getFragmentTag(int fragmentId) {
        return CrashDetectionContactListFragment.TAG;
    }

    /**
     * Only delegates to the superclass; no request code is handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.keep_me_safe));
        putFragmentContainerUnderToolbar();
        // Runs after super.onCreate and the toolbar setup because it needs an action bar; if there
        // is none, this call throws a NullPointerException. The Up arrow shown here is handled as
        // android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void setUpToolbarImage() {
        ImageView toolbarBackgroundImage = (ImageView) findViewById(R.id.backgroundImage);
        toolbarBackgroundImage.setImageDrawable(getResources().getDrawable(R.drawable.esb_bg));
        // The header colour is applied only when the base class provides a toolbar, while the
        // background drawable above is set in either case.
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
            tintLayoutForAlarm(true);
        } else {
            tintLayoutForAlarm(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // The Up arrow behaves like the Back key and returns true so the item counts as
            // consumed; every other item goes to the base class.
            case android.R.id.home:
            {
                onBackPressed();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
