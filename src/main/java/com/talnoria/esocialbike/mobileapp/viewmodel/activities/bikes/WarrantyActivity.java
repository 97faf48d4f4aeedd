/*
 * Shows the warranty details of the user's current bike in a single fragment. createFragment
 * builds the info fragment and keeps it as the update listener. When a fragment attaches, a
 * warranty request is sent with the current bike's battery serial and id, and this activity
 * receives the reply. Replies tagged "warrantyInfo" are forwarded to the fragment, and an error
 * sends a placeholder marked not available. The screen is locked to portrait, and the toolbar home
 * button acts as back.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeDetailLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.WarrantyEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.warrantyinfo.WarrantyInfoFragment;

/**
 * <h1>Shows the warranty information of the current bike.</h1>
 */
public class WarrantyActivity extends SingleFragmentActivity implements
        BaseActivity.OnDispatchActivityEventListener,
        VolleyResponseListener {

    public final static String TAG = WarrantyActivity.class.getSimpleName();

    /**
     * Set in createFragment; both response callbacks dereference it, so they rely on
     * createFragment having run before any reply arrives.
     */
    private OnWarrantyInfoUpdateListener warrantyInfoListener;

    @Override
    protected BaseActivity.OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    @Override
    protected Fragment createFragment(int index) {
        Bundle args = new Bundle();
        WarrantyInfoFragment warrantyInfoFragment = WarrantyInfoFragment.newInstance(args);
        warrantyInfoListener = warrantyInfoFragment;
        return warrantyInfoFragment;
    }

    @Override
    protected String getFragmentTag(int index) {
        return WarrantyInfoFragment.TAG;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // A new request is sent on every fragment attachment. A current bike must exist, since
        // getCurrentBike() is dereferenced without a check.
        BikeDetailLogic bikeDetailLogic = new BikeDetailLogic();
        bikeDetailLogic.getWarrantyInfo(UserSingleton.get().getCurrentBike().getBatterySerial(), UserSingleton.get().getCurrentBike().getId(), this);
    }


    /**
     * <p>
     * Initializes the Activity: locks the orientation to portrait and
     * sets the Toolbar title and the up navigation.
     * </p>
     * <p>
     * Do not forget to call the super implementation!
     * </p>
     *
     * @param savedInstanceState the saved state of instance to be restored
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setToolbarTitle(getString(R.string.WarrantyActivity));

        //android.R.id.home will be triggered in the onOptionsItemSelected
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
    public void onResponseParsed(String TAG, Object response) {
        // Replies with any other tag are ignored.
        if (TAG.equals("warrantyInfo")){
            warrantyInfoListener.notifyWarrantyInfo((WarrantyEntity) response);
        }
    }

    @Override
    public void onResponseSuccess(String TAG, String response) {
    }

    @Override
    public void onResponseError(String TAG, int error) {
        // Errors for other tags are ignored, and the fragment gets no update for them.
        if (TAG.equals("warrantyInfo")){
            // Fallback entry: both dates show the not-available text, the ticket count is set to
            // -1 and the params to null. The fragment thus receives the same entity type on
            // success and on failure.
            WarrantyEntity noWarrantyInfo = new WarrantyEntity();
            noWarrantyInfo.setBatteryInstallDate(getString(R.string.not_available));
            noWarrantyInfo.setWarrantyEndDate(getString(R.string.not_available));
            noWarrantyInfo.setTicketsCount(-1);
            noWarrantyInfo.setWarrantyParams(null);
            warrantyInfoListener.notifyWarrantyInfo(noWarrantyInfo);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //Picks back touch event
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                // If got here, the user's action was not recognized. Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Implemented by WarrantyInfoFragment, which createFragment assigns to a field of this type.
     */
    public interface OnWarrantyInfoUpdateListener {
        void notifyWarrantyInfo(WarrantyEntity warrantyInfo);
    }
}
