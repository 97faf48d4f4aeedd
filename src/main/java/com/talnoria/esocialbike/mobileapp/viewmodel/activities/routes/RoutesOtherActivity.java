/*
 * Hosts a single RoutesFragment listing routes for one user, taken from the EXTRA_ROUTE_USER_ID
 * extra when present and otherwise from the user held by UserSingleton. Setup places the fragment
 * container under the toolbar with an Up arrow, tracker alarm states tint the layout, and the Up
 * icon behaves like back.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes;

import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.RoutesFragment;

/**
 * Class that represents the Routes Screen of the Application.
 */

public class RoutesOtherActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener, RoutesFragment.OnFragmentInteractionListener {

    /**
     * Key for an optional String extra; when present it selects whose routes are shown.
     */
    public static final String EXTRA_ROUTE_USER_ID = "EXTRA_ROUTE_USER_ID";

    @Override
    protected String getFragmentTag(int position) {
        // The same tag is returned for every position, matching the single fragment.
        return RoutesFragment.TAG;
    }

    @Override
    protected Fragment createFragment(int position) {
        if (getIntent().hasExtra(EXTRA_ROUTE_USER_ID)) {
            return RoutesFragment.newInstance(getIntent().getStringExtra(EXTRA_ROUTE_USER_ID));
        }

        // Without the extra, the id comes from UserSingleton, so a user must be set there.
        return RoutesFragment.newInstance(UserSingleton.get().getUser().getUserId());
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(getString(R.string.RoutesActivity));
        putFragmentContainerUnderToolbar();

        // Up arrow shown; its click is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    //----------------------------------------------------------------------
    //      Implementation of OnDispatchActivityEventListener Callbacks
    //----------------------------------------------------------------------

    @Override
    public void onDispatchTrackerEvent(final TrackerState tracker) {
        // Every state other than ALARM clears the tint, so the layout returns to normal as soon as
        // the alarm ends.
        switch (tracker) {
            case ALARM:
                tintLayoutForAlarm(true);
                break;
            default:
                tintLayoutForAlarm(false);
                break;
        }
    }

    //----------------------------------------------------------------------
    //      Implementation of Fragments Callbacks
    //----------------------------------------------------------------------
    @Override
    public void onRoutesChanged() {
        // Intentionally left blank
    }


    //----------------------------------------------------------------------
    //      Menu Utils
    //----------------------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Respond to a click on the "Home as Up" icon
            case android.R.id.home:
                // Up runs the same back handling as the system back button.
                onBackPressed();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

}
