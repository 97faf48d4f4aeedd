/*
 * Runs the lock flavour of the home bike tab, chosen through ShadowLockFlavour, together with the
 * GATT and adapter shadows. The home opens connected to a bike, and the antitheft views serve as
 * the lock: the label reads home_lock_label. Two taps lock and then unlock the bike. Each step is
 * checked at the bike (lockState), on screen (status text and switch) and in the commands the bike
 * received.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bike.BikeJobsSupport;
import com.talnoria.esocialbike.mobileapp.bike.StandInAdapter;
import com.talnoria.esocialbike.mobileapp.bike.StandInBike;
import com.talnoria.esocialbike.mobileapp.bike.StandInGatt;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT.TYPE_ESBVAR;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The lock flavour's home bike tab locks and unlocks the connected bike with its lock switch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGatt.class, StandInAdapter.class, ShadowLockFlavour.class})
public class HomeBikeLockTest {

    @Test
    public void theLockSwitchLocksAndUnlocksTheBike() {
        String userId = HomeJobsSupport.riderWithPlusBike(HomeJobsSupport.server());
        StandInBike bike = new StandInBike(HomeJobsSupport.BT_NAME, "SN0001");
        MainPageActivity home = HomeJobsSupport.openHomeConnectedTo(bike, userId);
        SwitchCompat lock = home.findViewById(R.id.antitheftSwitch);
        TextView state = home.findViewById(R.id.antitheft_status_description);
        // The lock reuses the antitheft strings: "on" means locked and "off" means unlocked.
        String locked = home.getString(R.string.bike_antitheft_is_on);
        String unlocked = home.getString(R.string.bike_antitheft_is_off);
        assertEquals(home.getString(R.string.home_lock_label), ((TextView) home.findViewById(R.id.antitheft_label)).getText().toString());

        HomeJobsSupport.tap(lock);
        // The bike's own lockState changes first; the screen is checked after the pause below.
        BikeJobsSupport.waitFor(() -> bike.lockState == TYPE_ESBVAR.LOCK_STATE_TE.LOCK_STATE_LOCKED);
        // the bike reports its lock state (MCU events): the waiting ends at once (the retry would come after 60 s)
        BikeJobsSupport.runFor(Duration.ofSeconds(5));
        assertEquals(locked, state.getText().toString());
        assertTrue(lock.isChecked());
        // The lock and unlock commands differ only in their last byte: 0x01 after this tap, 0x02
        // after the next.
        assertTrue(HomeJobsSupport.received(bike, 0x00, 0x10, 0x00, 0x01));

        HomeJobsSupport.tap(lock);
        // The second tap on the same switch reverses the first, so the wait is for
        // LOCK_STATE_UNLOCKED.
        BikeJobsSupport.waitFor(() -> bike.lockState == TYPE_ESBVAR.LOCK_STATE_TE.LOCK_STATE_UNLOCKED);
        BikeJobsSupport.runFor(Duration.ofSeconds(5));
        assertEquals(unlocked, state.getText().toString());
        assertFalse(lock.isChecked());
        assertTrue(HomeJobsSupport.received(bike, 0x00, 0x10, 0x00, 0x02));
    }
}
