/*
 * Hosts the security settings fragment and passes it the settings response carried by the
 * launching intent. While resumed, the activity is registered on the event bus, so the fragment's
 * request to edit the phone number reaches navigateToEditPhoneNumberScreen. Demo accounts get an
 * error dialog. Other users are sent to the edit screen for a result, and a returned number is
 * handed back to the fragment through NewPhoneNumListener.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.NewSecuritySettingsFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.squareup.otto.Subscribe;

public class NewSecuritySettingsActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener {

    /**
     * Used as the key for both the launching intent's extra and the fragment's argument bundle.
     */
    public static final String GET_SETTINGS_RESPONSE = "GET_SETTINGS_RESPONSE";
    /**
     * Serves as the request code and also as the result code the edit screen must return for its
     * number to be applied.
     */
    public static final int OPEN_EDIT_PHONE = 1;

    /**
     * Assigned only inside createFragment, to the fragment built there; onActivityResult reads it.
     */
    private NewSecuritySettingsActivity.NewPhoneNumListener phoneNumListener;

    @Override
    protected Fragment createFragment(int position) {

        Bundle bundle = new Bundle();
        // If the intent has no such extra, getSerializableExtra yields null and null is stored as
        // the argument.
        bundle.putSerializable(GET_SETTINGS_RESPONSE, getIntent().getSerializableExtra(GET_SETTINGS_RESPONSE));

        NewSecuritySettingsFragment securitySettingsFragment = NewSecuritySettingsFragment.newInstance(bundle);
        phoneNumListener = securitySettingsFragment;
        return securitySettingsFragment;
    }

    @Override
    protected String getFragmentTag(int position) {
        return NewSecuritySettingsFragment.TAG;
    }

    @Subscribe
    public void navigateToEditPhoneNumberScreen(NewSecuritySettingsFragment.GoToSecurityEditPhoneScreen task) {
        // The null check sends a missing user to the else branch, which opens the edit screen
        // instead of showing the dialog.
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().isDemoAccount()) {
            ErrorDialog.newInstance(R.string.demo_account_alert).show(getSupportFragmentManager(), ErrorDialog.TAG);
        } else {
            Intent intent = new Intent(this, NewSecurityEditPhoneNumberActivity.class);
            // onActivityResult reads the same PHONE_NUMBER key back from the result intent.
            intent.putExtra("PHONE_NUMBER", task.phoneNumber);
            startActivityForResult(intent, OPEN_EDIT_PHONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The number is applied only when the edit screen returns result code 1. Any other code,
        // such as a cancel (0), leaves the fragment unchanged.
        if(requestCode == OPEN_EDIT_PHONE && resultCode == OPEN_EDIT_PHONE){
            // The extra is read as a CharSequence and cast to String before it reaches the
            // fragment.
            phoneNumListener.updatePhoneNumArg((String) data.getCharSequenceExtra("PHONE_NUMBER"));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() runs after the default back handling, so the activity closes even if that
        // handling did not close it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle( getString(R.string.security_toolbar_title) );
        putFragmentContainerUnderToolbar();
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeActionContentDescription(R.string.accessibility_back);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the register call in onResume, so bus events, including edit requests, are
        // handled only between resume and pause.
        BusManager.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusManager.getInstance().register(this);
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

    /**
     * Implemented by the hosted fragment so the activity can hand it the number returned from the
     * edit screen.
     */
    public interface NewPhoneNumListener {
        void updatePhoneNumArg(String phoneNumber);
    }

    @Override
    protected void setUpToolbarImage() {
        ImageView toolbarImage = findViewById(R.id.backgroundImage);
        toolbarImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.esb_background_default));
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.color_header));
        }
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        // Supplies this activity as the receiver of onDispatchTrackerEvent calls.
        return this;
    }
}
