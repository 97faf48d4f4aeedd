/*
 * Checks the battery change flow: the details screen opens the change battery screen, which reads
 * the new battery serial from the bike over Bluetooth and sends it to the server. The bike starts
 * out of range, so the app's start-up connection gives up before the serial is set and the bike
 * comes in range. Completion is judged by the status text and then by the serial the server
 * stored.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bike.BikeJobsSupport;
import com.talnoria.esocialbike.mobileapp.bike.StandInAdapter;
import com.talnoria.esocialbike.mobileapp.bike.StandInBike;
import com.talnoria.esocialbike.mobileapp.bike.StandInGatt;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubserver.BackendServer;

/** A new battery in the bike, read over Bluetooth and registered on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGatt.class, StandInAdapter.class})
public class ChangeBatteryActivityTest {

    @Test
    public void changeBatteryReadsTheNewBatteryAndRegistersIt() {
        BackendServer server = AppTestSupport.server();
        String userId = BikeJobsSupport.storedRider(server);
        server.addBike(userId, "SN-7001", "ESB_A0B1C2D3E701", "E-CITY-28");
        StandInBike bike = new StandInBike("ESB_A0B1C2D3E701", "SN-7001");
        // Bluetooth is turned on before home starts, so the app makes its own connection attempt
        // at start.
        StandInBike.phoneBluetoothOn();
        MainPageActivity home = BikeJobsSupport.startToHome();
        // the app's own connection attempt at start ends with the bike away
        BikeJobsSupport.runFor(Duration.ofSeconds(20));
        // The serial is set only after start-up, so only the change battery reading can pick it
        // up.
        bike.batterySerial = "BAT-NEW-42";
        bike.inRange();

        home.findViewById(R.id.home_button_info).performClick();
        BikeDetailsActivity details = AppTestSupport.launch(AppTestSupport.nextStarted(home));
        AppTestSupport.tap(details.findViewById(R.id.bike_details_change_battery));
        Intent[] next = new Intent[1];
        // Only an intent that names a component is launched; others started by the details screen
        // are passed over.
        AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted(details)) != null && next[0].getComponent() != null);
        ChangeBatteryActivity change = AppTestSupport.launch(next[0]);
        AppTestSupport.assertSeen(change.findViewById(R.id.change_battery_description));
        AppTestSupport.tap(change.findViewById(R.id.change_battery_start));

        TextView status = change.findViewById(R.id.change_battery_status);
        // The status shows done once the reading and the registration finish, after which the
        // server's stored serial must equal the bike's.
        BikeJobsSupport.waitFor(() -> change.getString(R.string.change_battery_done).contentEquals(status.getText()));
        assertEquals("BAT-NEW-42", server.bike("SN-7001").get("batterySerial").getAsString());
    }
}
