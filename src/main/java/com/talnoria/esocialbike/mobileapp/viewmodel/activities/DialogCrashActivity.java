/*
 * Shows the crash-detected dialog built from the launching intent's extras: user name, crash time,
 * coordinates and user id.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.CrashDetectedReceivedDialog;

public class DialogCrashActivity extends BaseActivity {
    /**
     * Callers must put values under these exact keys: the coordinates as doubles, the time as a
     * long, and the name and id as strings.
     */
    public static final String EXTRA_USERNAME = "EXTRA_USERNAME";
    public static final String EXTRA_CRASH_TIME = "EXTRA_CRASH_TIME";
    public static final String EXTRA_LATITUDE = "EXTRA_LATITUDE";
    public static final String EXTRA_LONGITUDE = "EXTRA_LONGITUDE";
    public static final String EXTRA_USER_ID = "EXTRA_USER_ID";


    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_crash);
        // A missing coordinate defaults to 0, so an intent without location extras gives the point
        // (0, 0).
        double crashLatitude = getIntent().getDoubleExtra(EXTRA_LATITUDE, 0d);
        double crashLongitude = getIntent().getDoubleExtra(EXTRA_LONGITUDE, 0d);
        // The order matters: index 0 is latitude and index 1 is longitude.
        double[] crashLocation = {crashLatitude, crashLongitude};
        // A missing crash time arrives as 0L, and missing name or id as null.
        CrashDetectedReceivedDialog.newInstance(new DialogCrashNavigationListener(this),
                crashLocation,
                getIntent().getStringExtra(EXTRA_USERNAME),
                getIntent().getLongExtra(EXTRA_CRASH_TIME, 0L),
                getIntent().getStringExtra(EXTRA_USER_ID)).show(getFragmentManager(), CrashDetectedReceivedDialog.TAG);
    }
}
