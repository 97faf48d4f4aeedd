/*
 * Hosts the keep-me-safe fragment and sends a crash-reset status over Bluetooth each time it is
 * created. It uses a fixed drawable as the toolbar image and sets sensor orientation when
 * destroyed.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.BleCommandSendManager;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashStatus;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.KeepMeSafeFragment;

public class KeepMeSafeActivity extends SingleFragmentActivity {

    //PUBLIC EXTRAS
    public static final String EXTRA_BT_NAME = "EXTRA_BT_NAME";
    public static final String EXTRA_SEQUENCE_NUMBER = "EXTRA_SEQUENCE_NUMBER";

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return null;
    }

    @Override
    protected Fragment createFragment(int index) {
        return KeepMeSafeFragment.newInstance();
    }

    @Override
    protected String getFragmentTag(int index) {
        return KeepMeSafeFragment.TAG;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.keep_me_safe));
        // onCreate also runs when the activity is re-created, for example after a configuration
        // change, so the reset can be sent more than once.
        BleCommandSendManager.setCrashStatus(CrashStatus.CRASH_RESET, new BleCommandSendManager.CrashStatusListener() {
            // Both callbacks are empty, so the screen behaves the same whether the write succeeds
            // or fails.
            @Override
            public void onWriteSuccess() {
            }

            @Override
            public void onWriteError() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and lets currentActivity follow the device sensor for
        // orientation.
        currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    protected void setUpToolbarImage() {
        ImageView toolbarImage = findViewById(R.id.backgroundImage);
        // Uses a fixed local drawable, so nothing is loaded over the network for the toolbar here.
        toolbarImage.setBackground(ContextCompat.getDrawable(this, R.drawable.esb_background_default));
    }

}
