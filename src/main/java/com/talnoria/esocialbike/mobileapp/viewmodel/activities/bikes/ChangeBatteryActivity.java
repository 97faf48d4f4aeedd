/*
 * Hosts a single ChangeBatteryFragment under a toolbar with an up arrow. On creation it stops any
 * Bluetooth scan still running in BikeConnectionLogic. Leaving through the up arrow drops the bike
 * connection and returns RESULT_CANCELED.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.changebattery.ChangeBatteryFragment;

public class ChangeBatteryActivity extends SingleFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setToolbarTitle(getString(R.string.change_battery));

        // The scan is stopped only when a scanner exists and is currently scanning. Otherwise
        // nothing happens.
        if (BikeConnectionLogic.getInstance().getScanner() != null)
            if (BikeConnectionLogic.getInstance().getScanner().isScanning())
                BikeConnectionLogic.getInstance().getScanner().stop();
    }

    @Override
    protected void setUpToolbarImage() {

    }

    @Override
    protected Fragment createFragment(int index) {
        // The index is ignored: every call produces a new ChangeBatteryFragment.
        return ChangeBatteryFragment.newInstance();
    }

    @Override
    protected String getFragmentTag(int index) {
        return ChangeBatteryFragment.TAG;
    }

    @Override
    protected BaseActivity.OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return null;
    }

    //Handling back arrow button in toolbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The connection is dropped before finishing, so the caller receives the cancel
                // result with no bike link left open. Any other item goes to the base class.
                BikeConnectionLogic.getInstance().dropConnection();
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
