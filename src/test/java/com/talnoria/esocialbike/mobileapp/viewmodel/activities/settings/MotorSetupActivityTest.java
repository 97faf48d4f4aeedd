/*
 * Checks that the motor setup screen reads the connected bike's thrust factors, lets the user
 * change one, and writes them back. The backend bike and the bike object handed to connectedHome
 * share the same identifier and serial. The test walks from the settings menu through bike
 * settings to motor setup, each time launching the intent the tap started. It then edits one
 * picker, confirms from the menu, and compares the bike object's whole factor array once the
 * screen finishes.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bike.BikeJobsSupport;
import com.talnoria.esocialbike.mobileapp.bike.StandInAdapter;
import com.talnoria.esocialbike.mobileapp.bike.StandInBike;
import com.talnoria.esocialbike.mobileapp.bike.StandInGatt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.BackendServer;

/** The motor's thrust factors, read from the connected bike, tuned and written back to it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGatt.class, StandInAdapter.class})
public class MotorSetupActivityTest {

    @Test
    public void thrustFactorsAreReadTunedAndWrittenToTheBike() {
        BackendServer server = AppTestSupport.server();
        String userId = BikeJobsSupport.storedRider(server);
        // The backend bike uses the same identifier and serial as the bike object created on the
        // next line, so the account's bike and the connected bike match.
        server.addBike(userId, "SN-2701", "ESB_A0B1C2D3E4A7", "E-CITY-28");
        StandInBike bike = new StandInBike("ESB_A0B1C2D3E4A7", "SN-2701");
        bike.legacyTracker = true;
        // There are seven factors, at indices 0 to 6. The pickers checked below show factors[2] =
        // 20 and factors[5] = 50.
        bike.thrustFactors = new int[]{3, 10, 20, 30, 40, 50, 60};
        BikeJobsSupport.connectedHome(bike);

        NewSettingsActivity settings = AppTestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), NewSettingsActivity.class));
        settings.findViewById(R.id.bike_settings).performClick();
        BikeSettingsActivity bikeSettings = AppTestSupport.launch(AppTestSupport.nextStarted(settings));
        bikeSettings.findViewById(R.id.motor_setup).performClick();
        MotorSetupActivity motor = AppTestSupport.launch(AppTestSupport.nextStarted(bikeSettings));

        // level 2: the second and the fifth factor
        LinearLayout level2 = (LinearLayout) ((LinearLayout) motor.findViewById(R.id.motor_setup_container)).getChildAt(1);
        // In the container's second row, children 1 and 2 are the two pickers for that level.
        NumberPicker first = (NumberPicker) level2.getChildAt(1);
        NumberPicker second = (NumberPicker) level2.getChildAt(2);
        assertEquals(20, first.getValue());
        assertEquals(50, second.getValue());
        second.setValue(55);
        // Confirming through the action bar item is what triggers the write. Changing the picker
        // value alone does not.
        shadowOf(motor).clickMenuItem(R.id.action_confirm);

        // The screen finishes only after the write completes, so the array is compared only after
        // that.
        BikeJobsSupport.waitFor(motor::isFinishing);
        // Only index 5 changes, from 50 to 55, which shows that each picker value goes back to its
        // own index and the other six are written unchanged.
        assertArrayEquals(new int[]{3, 10, 20, 30, 40, 55, 60}, bike.thrustFactors);
    }
}
