/*
 * Hosts the push notification settings fragment beneath the toolbar, with an up arrow that acts as
 * back. The toolbar gets the default background image and the header color, and tracker events
 * tint the layout in the ALARM state.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.PushNotificationsSettingsFragment;

public class PushNotificationsActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener {

    @Override
    protected Fragment createFragment(int position) {
        return PushNotificationsSettingsFragment.newInstance();
    }

    @Override
    protected String getFragmentTag(int position) {
        return PushNotificationsSettingsFragment.TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle( getString(R.string.PushNotificationsActivity) );
        putFragmentContainerUnderToolbar();
        // Guarded because the support action bar may be absent, in which case no up arrow or its
        // accessibility label is set.
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeActionContentDescription(R.string.accessibility_back);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow takes the same path as the back key and reports the item as
                // handled.
                onBackPressed();
                return true;

            default:
                // Any other menu item goes to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void setUpToolbarImage() {
        ImageView toolbarImage = findViewById(R.id.backgroundImage);
        // Sets the default backdrop image. The header color is applied only when a toolbar exists.
        toolbarImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.esb_background_default));
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.color_header));
        }
    }

    @Override
    public void onDispatchTrackerEvent(TrackerState state) {
        // Only the alarm state tints the layout.
        if (state != TrackerState.ALARM) {
            tintLayoutForAlarm(false);
        } else {
            tintLayoutForAlarm(true);
        }
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        // Returns this activity so it receives tracker events through onDispatchTrackerEvent.
        return this;
    }
}
