/*
 * Drives the lock settings screen against a connected bike that starts with auto lock off and
 * anti-theft on. The screen is reached by tapping the lock row of the settings screen, and its two
 * switches must show the bike's mode before anything is tapped. Tapping auto lock must open a
 * waiting dialog, change the bike's security mode and deliver a command the bike records. The
 * dialog closes once the bike reports back, and the screen must stay open with both switches on.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import androidx.appcompat.widget.SwitchCompat;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bike.BikeJobsSupport;
import com.talnoria.esocialbike.mobileapp.bike.StandInAdapter;
import com.talnoria.esocialbike.mobileapp.bike.StandInBike;
import com.talnoria.esocialbike.mobileapp.bike.StandInGatt;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT.TYPE_ESBVAR;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeJobsSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.BackendServer;

/** The lock mode (auto lock, auto tracking) read from the connected bike and changed on it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGatt.class, StandInAdapter.class})
public class SettingsLockActivityTest {

    @Test
    public void autoLockIsReadFromTheBikeAndTurnedOn() {
        BackendServer server = HomeJobsSupport.server();
        String userId = HomeJobsSupport.riderWithPlusBike(server);
        StandInBike bike = new StandInBike(HomeJobsSupport.BT_NAME, "SN0001");
        bike.securityMode = TYPE_ESBVAR.BIKE_SEC_MODE_TE.BIKE_SEC_AUTO_LOCK_OFF_ANTITHEFT_ON;
        HomeJobsSupport.openHomeConnectedTo(bike, userId);

        NewSettingsActivity settings = AppTestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), NewSettingsActivity.class));
        settings.findViewById(R.id.lock_setting_layout).performClick();
        SettingsLockActivity lock = AppTestSupport.launch(AppTestSupport.nextStarted(settings));
        SwitchCompat autoLock = lock.findViewById(R.id.setting_automatic_lock_switch);
        SwitchCompat tracking = lock.findViewById(R.id.setting_automatic_tracking_switch);
        // The mode arrives from the bike after launch, so the tracking switch is waited for rather
        // than asserted. Auto lock staying off then shows that AUTO_LOCK_OFF_ANTITHEFT_ON was
        // mapped to tracking on and auto lock off.
        BikeJobsSupport.waitFor(tracking::isChecked);
        assertFalse(autoLock.isChecked());
        AppTestSupport.assertSeen(tracking);
        AppTestSupport.assertSeen(autoLock);

        HomeJobsSupport.tap(autoLock);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        // The bike's own field changing proves the tap reached the bike, not just the switch's
        // state on screen.
        BikeJobsSupport.waitFor(() -> bike.securityMode == TYPE_ESBVAR.BIKE_SEC_MODE_TE.BIKE_SEC_AUTO_LOCK_ON_ANTITHEFT_ON);
        // received checks the exact bytes the bike got, so the command must have been written as
        // well as the mode changed.
        assertTrue(HomeJobsSupport.received(bike, 0x00, 0x10, 0x00, 0x00, 0x04));
        // the bike reports its new mode (MCU static packet): the waiting ends, the screen stays
        BikeJobsSupport.waitFor(() -> !waiting.isShowing());
        // Letting twelve seconds of jobs run after the dialog closes checks that later work
        // neither turns a switch back off nor closes the screen.
        BikeJobsSupport.runFor(Duration.ofSeconds(12));
        assertTrue(autoLock.isChecked() && tracking.isChecked());
        assertFalse(lock.isFinishing());
    }
}
