/*
 * Hosts the settings fragment inside the navigation drawer shell, locked to portrait. On each
 * resume with a signed-in user, it may request the personal page, gated by a stored flag, and then
 * redraws the drawer header from the user singleton. Profile updates also redraw the header.
 * Activity results are forwarded to the hosted fragment, and tracker events tint the layout in the
 * ALARM state.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.SettingsFragmentListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.NavigationDrawerSingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.SettingsFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

public class NewSettingsActivity extends NavigationDrawerSingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener, SettingsFragmentListener {

    @Override
    protected Fragment createFragment(int position) {
        return SettingsFragment.newInstance();
    }

    @Override
    protected String getFragmentTag(int position) {
        return SettingsFragment.TAG;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards every result to the fragment registered under SettingsFragment.TAG. When no
        // fragment has that tag, the result is dropped.
        Fragment fragment = getFragmentManager().findFragmentByTag(SettingsFragment.TAG);
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setToolbarTitle( getResources().getString(R.string.SettingsActivity) );
    }

    @Override
    protected int getSectionId() {
        // Tells the drawer which item this screen belongs to.
        return R.id.navigation_drawer_item_settings;
    }

    @Override
    public void onProfileUpdated() {
        super.onProfileUpdated();
        // Runs after the base handling, so the header shows the user as stored in the singleton at
        // that moment.
        refreshHeaderProfile(UserSingleton.get().getUser());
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
    protected void onResume() {
        super.onResume();
        if (UserSingleton.get().getUser() != null) {
           // The flag defaults to false when absent, so the request is sent on every resume until
           // true is stored under that key.
           if (!SharedPreferenceManager.get().getBoolean("PERSONAL_PAGE_OBTAINED", false)) {
                PersonalPageLogic logic = new PersonalPageLogic();
                // Every callback of this listener is empty, so the header below is drawn from the
                // cached user, not from this response.
                PersonalPageResponseListener listener = new PersonalPageResponseListener(this);
                logic.getPersonalPage(AppHelpers.getCurrentUserId(), true, listener);
            }
            refreshHeaderProfile(UserSingleton.get().getUser());
        }
    }

    @Override
    protected void setUpToolbarImage() {
        ImageView toolbarImage = findViewById(R.id.backgroundImage);
        if(toolbarImage != null){
            // Sets the default image as the view's content, and does nothing when the layout has
            // no such view.
            toolbarImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_background_default));
        }
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    /**
     * Cancelling an OkCancelDialog needs no action on this screen.
     */
    @Override
    public void onCancelPressed(OkCancelDialog dialog) {

    }
}
