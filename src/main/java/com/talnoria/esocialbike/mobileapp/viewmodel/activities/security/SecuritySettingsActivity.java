package com.talnoria.esocialbike.mobileapp.viewmodel.activities.security;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewSecurityEditPhoneNumberActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.security.SecuritySettingsFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

/**
 * Older host of the security alert switches (SecuritySettingsFragment, extra
 * GET_SETTINGS_RESPONSE). The SMS number row opens the phone number editor; a saved number is
 * handed back to the fragment as NotifyPhoneNumberChanged.
 */
public class SecuritySettingsActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener {

    public static final String GET_SETTINGS_RESPONSE = "GET_SETTINGS_RESPONSE";
    /**
     * Request code of the phone number editor, which also answers with it as result code.
     */
    private static final int OPEN_EDIT_PHONE = 1;

    /**
     * Posted when the phone number was changed in the editor.
     */
    public static class NotifyPhoneNumberChanged {
        public final String phoneNumber;

        public NotifyPhoneNumberChanged(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }

    /**
     * Number saved by the editor, kept so the fragment gets it when it registers on the bus again.
     */
    private String changedPhoneNumber;

    @Override
    protected Fragment createFragment(int index) {
        Bundle args = new Bundle();
        args.putSerializable(GET_SETTINGS_RESPONSE, getIntent().getSerializableExtra(GET_SETTINGS_RESPONSE));
        return SecuritySettingsFragment.newInstance(args);
    }

    @Override
    protected String getFragmentTag(int index) {
        return SecuritySettingsFragment.class.getSimpleName();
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
        BusManager.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusManager.getInstance().unregister(this);
    }

    @Subscribe
    public void navigateToEditPhoneNumberScreen(SecuritySettingsFragment.GoToSecurityEditPhoneScreen task) {
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().isDemoAccount()) {
            ErrorDialog.newInstance(R.string.demo_account_alert).show(getSupportFragmentManager(), ErrorDialog.TAG);
        } else {
            Intent intent = new Intent(this, NewSecurityEditPhoneNumberActivity.class);
            intent.putExtra("PHONE_NUMBER", task.phoneNumber);
            startActivityForResult(intent, OPEN_EDIT_PHONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OPEN_EDIT_PHONE && resultCode == OPEN_EDIT_PHONE && data != null) {
            CharSequence number = data.getCharSequenceExtra("PHONE_NUMBER");
            changedPhoneNumber = number != null ? number.toString() : null;
        }
    }

    /**
     * The fragment registers on the bus only while resumed, after this result arrived, so the
     * change is produced when it registers.
     */
    @Produce
    public NotifyPhoneNumberChanged produceChangedPhoneNumber() {
        return changedPhoneNumber != null ? new NotifyPhoneNumberChanged(changedPhoneNumber) : null;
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
