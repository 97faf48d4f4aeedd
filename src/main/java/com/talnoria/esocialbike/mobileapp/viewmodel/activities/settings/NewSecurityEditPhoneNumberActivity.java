package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.security.SecurityEditPhoneNumberFragment;
import com.squareup.otto.Subscribe;

/**
 * Editor of the SMS alert number (extra PHONE_NUMBER). The confirm button asks the fragment to
 * validate and save the number; once saved, the screen returns result code 1 with the number as
 * the CharSequence extra PHONE_NUMBER.
 */
public class NewSecurityEditPhoneNumberActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener {

    public static final String PHONE_NUMBER = "PHONE_NUMBER";
    /**
     * Result code of a saved number, the request code the callers use.
     */
    private static final int RESULT_PHONE_NUMBER_SAVED = 1;

    /**
     * Posted by the confirm button; the fragment validates and saves the number.
     */
    public static class OnConfirmPhoneNumEvent {
    }

    /**
     * The fragment also produces its current number whenever it registers; only a number saved
     * after a confirm closes the screen.
     */
    private boolean confirmRequested;

    @Override
    protected Fragment createFragment(int index) {
        Bundle args = new Bundle();
        args.putString(PHONE_NUMBER, getIntent().getStringExtra(PHONE_NUMBER));
        return SecurityEditPhoneNumberFragment.newInstance(args);
    }

    @Override
    protected String getFragmentTag(int index) {
        return SecurityEditPhoneNumberFragment.TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.security_toolbar_title));
        putFragmentContainerUnderToolbar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeActionContentDescription(R.string.accessibility_back);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        confirmRequested = false;
        BusManager.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusManager.getInstance().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_phone_security_settings_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.confirm_phone) {
            confirmRequested = true;
            BusManager.getInstance().post(new OnConfirmPhoneNumEvent());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onPhoneNumberSaved(SecurityEditPhoneNumberFragment.OnSecurityPhoneNumberChanged event) {
        if (!confirmRequested) {
            return;
        }
        Intent result = new Intent();
        result.putExtra(PHONE_NUMBER, (CharSequence) event.phoneNumber);
        setResult(RESULT_PHONE_NUMBER_SAVED, result);
        finish();
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    @Override
    public void onDispatchTrackerEvent(TrackerState trackerState) {
        tintLayoutForAlarm(trackerState == TrackerState.ALARM);
    }
}
