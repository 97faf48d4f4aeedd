/*
 * Exercises the home bike tab against BackendServer, with ShadowFusedLocation supplying the device
 * position. setUp creates a rider with a bike and puts the device at 45.07, 7.68. Most tests store
 * the bike's state with setBikeSecurity, open the home and wait for the antitheft text, then tap
 * the antitheft switch. Which path the tap took is read from the text shown, the switch state, the
 * server's bike record, and whether "POST /diag/bike/cmd" appears in the request log. The
 * Bluetooth test adds StandInGatt and StandInAdapter shadows, and alarmSound reads the app's
 * MediaPlayerHelpers player.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bike.BikeJobsSupport;
import com.talnoria.esocialbike.mobileapp.bike.StandInAdapter;
import com.talnoria.esocialbike.mobileapp.bike.StandInBike;
import com.talnoria.esocialbike.mobileapp.bike.StandInGatt;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.MediaPlayerHelpers;
import com.talnoria.esocialbike.mobileapp.services.location.LocationUpdatesService;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.AddBikeWizardActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubserver.BackendServer;

/**
 * Bike status at a glance (name, connection, antitheft, weather; no bike yet); antitheft switched
 * near the bike over Bluetooth and remotely through the server, and refused; alarm shown and its sound silenced.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFusedLocation.class)
public class HomeBikeFragmentStatusTest {

    private BackendServer server;
    private String userId;

    @Before
    public void setUp() {
        server = HomeJobsSupport.server();
        userId = HomeJobsSupport.riderWithPlusBike(server);
        HomeJobsSupport.deviceAt(45.07, 7.68);
    }

    /**
     * contentEquals compares with the CharSequence the TextView holds, and the wait lasts until
     * the given string resource is shown.
     */
    private static void waitForText(MainPageActivity home, int viewId, int stringId) {
        TextView view = home.findViewById(viewId);
        AppTestSupport.waitFor(() -> home.getString(stringId).contentEquals(view.getText()));
    }

    @Test
    public void bikeTabShowsBikeAntitheftAndWeather() {
        // Antitheft on, alarm off, and the bike at the device's own position.
        server.setBikeSecurity(HomeJobsSupport.BT_NAME, true, false, "UNLOCKED", 45.07, 7.68);
        MainPageActivity home = HomeJobsSupport.openHome(userId);
        TextView now = home.findViewById(R.id.weather_value_now);
        waitForText(home, R.id.antitheft_status_description, R.string.bike_antitheft_is_on);
        // The temperature ends with "°C" once the forecast has arrived; the log check shows it
        // came from GET /weather/forecast.
        AppTestSupport.waitFor(() -> now.getText().toString().endsWith("°C"));
        assertTrue(server.requestLog().contains("GET /weather/forecast"));
        AppTestSupport.waitFor(() -> "City 28".contentEquals(((TextView) home.findViewById(R.id.bikeNickname)).getText()));
        // No bike is connected over Bluetooth here, so the status reads bt_text_off.
        assertEquals(home.getString(R.string.bt_text_off),
                ((TextView) home.findViewById(R.id.bluetooth_status_description)).getText().toString());
        for (int id : new int[]{R.id.bikeNickname, R.id.antitheftSwitch, R.id.connection_switch, R.id.bluetooth_status_description,
                R.id.antitheft_status_description, R.id.home_button_diagnostic, R.id.home_button_info, R.id.weather_value_now}) {
            AppTestSupport.assertSeen(home.findViewById(id));
        }
        // A rider who has a bike is not offered the add button.
        assertFalse(home.findViewById(R.id.home_add_bike_button).isShown());
        // the home hears the positions of the location service
        assertTrue(LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(LocationUpdatesService.ACTION_BROADCAST)));
    }

    @Test
    @Config(shadows = {ShadowFusedLocation.class, StandInGatt.class, StandInAdapter.class})
    public void antitheftIsTurnedOnNearTheBikeOverBluetooth() {
        StandInBike bike = new StandInBike(HomeJobsSupport.BT_NAME, "SN0001");
        // The home opens already connected to this bike, so a tap on the switch goes to the bike.
        MainPageActivity home = HomeJobsSupport.openHomeConnectedTo(bike, userId);
        TextView status = home.findViewById(R.id.antitheft_status_description);
        String on = home.getString(R.string.bike_antitheft_is_on);

        HomeJobsSupport.tap(home.findViewById(R.id.antitheftSwitch));

        BikeJobsSupport.waitFor(() -> bike.antitheftOn && on.contentEquals(status.getText()));
        // The bike must have received exactly this command; the same check in the lock test
        // differs only in its bytes.
        assertTrue(HomeJobsSupport.received(bike, 0x00, 0x10, 0x03, 0x01));
        // After switching over Bluetooth, the server's record turns on as well.
        BikeJobsSupport.waitFor(() -> server.bike(HomeJobsSupport.BT_NAME).get("antitheftOn").getAsBoolean());
    }

    @Test
    public void riderWithoutBikeIsOfferedToAddOne() {
        MainPageActivity home = HomeJobsSupport.openHome(server.addUser("solo@example.com", "secret", "Bo", "Solo"),
                "solo@example.com");
        waitForText(home, R.id.bluetooth_status_description, R.string.home_page_no_bike_added);
        // Drains every start made so far; the loop ends when nextStarted returns null, so the next
        // call sees only the add-bike start.
        while (AppTestSupport.nextStarted(home) != null) {
            // what the start asked for (Bluetooth on) is not this job's
        }
        AppTestSupport.tap(home.findViewById(R.id.home_add_bike_button));
        assertEquals(AddBikeWizardActivity.class.getName(), AppTestSupport.nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheAntitheftSwitchGoesBack() {
        server.setBikeSecurity(HomeJobsSupport.BT_NAME, true, false, "UNLOCKED", 45.07, 7.68);
        MainPageActivity home = HomeJobsSupport.openHome(userId);
        waitForText(home, R.id.antitheft_status_description, R.string.bike_antitheft_is_on);
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(network).setActiveNetworkInfo(null);

        HomeJobsSupport.tap(home.findViewById(R.id.antitheftSwitch));

        // The toast is read straight after the tap, without waiting, so the refusal happens before
        // any request is made.
        assertEquals(home.getString(R.string.alert_no_net), ShadowToast.getTextOfLatestToast());
        // The switch stays checked, and the log shows that no command reached the server.
        assertTrue(((SwitchCompat) home.findViewById(R.id.antitheftSwitch)).isChecked());
        assertFalse(server.requestLog().contains("POST /diag/bike/cmd"));
    }

    @Test
    public void antitheftIsTurnedOffRemotelyThroughTheServer() {
        server.setBikeSecurity(HomeJobsSupport.BT_NAME, true, false, "UNLOCKED", 45.07, 7.68);
        MainPageActivity home = HomeJobsSupport.openHome(userId);
        waitForText(home, R.id.antitheft_status_description, R.string.bike_antitheft_is_on);

        // No bike is connected, so this tap goes through the server.
        HomeJobsSupport.tap(home.findViewById(R.id.antitheftSwitch));

        waitForText(home, R.id.antitheft_status_description, R.string.bike_antitheft_is_off);
        assertEquals(false, server.bike(HomeJobsSupport.BT_NAME).get("antitheftOn").getAsBoolean());
        // The server record turns off, and the command request appears in the log.
        assertTrue(server.requestLog().contains("POST /diag/bike/cmd"));
    }

    @Test
    public void remoteAntitheftRefusedByTheServerPutsTheSwitchBack() {
        // Without setBikeSecurity the antitheft starts off, which is why "off" is awaited.
        MainPageActivity home = HomeJobsSupport.openHome(userId);
        waitForText(home, R.id.antitheft_status_description, R.string.bike_antitheft_is_off);
        // Waiting for the nickname makes sure the bike's data is loaded before the bike is
        // removed.
        AppTestSupport.waitFor(() -> "City 28".contentEquals(((TextView) home.findViewById(R.id.bikeNickname)).getText()));
        // meanwhile the rider removed the bike on another phone: the server refuses the command
        HomeJobsSupport.post("/api/bike/remove", "{\"userId\":\"" + userId + "\",\"btName\":\"" + HomeJobsSupport.BT_NAME + "\"}");

        HomeJobsSupport.tap(home.findViewById(R.id.antitheftSwitch));

        String error = home.getString(R.string.remote_antitheft_enable_error);
        AppTestSupport.waitFor(() -> error.equals(HomeJobsSupport.errorMessage(home)));
        SwitchCompat toggle = home.findViewById(R.id.antitheftSwitch);
        // The switch returns to unchecked, and the server's record stays off.
        assertEquals(false, toggle.isChecked());
        assertEquals(false, server.bike(HomeJobsSupport.BT_NAME).get("antitheftOn").getAsBoolean());
    }

    @Test
    public void alarmIsShownAndItsSoundSilencedFromTheBikeLogo() {
        // Both flags are on: the bike is in alarm.
        server.setBikeSecurity(HomeJobsSupport.BT_NAME, true, true, "UNLOCKED", 45.07, 7.68);
        Uri tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        // Gives the shadow player a 60000 ms duration for the default alarm tone URI, so the app's
        // player can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), tone),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainPageActivity home = HomeJobsSupport.openHome(userId);
        View logo = home.findViewById(R.id.bikeLogo);
        // The player is null until the alarm starts, so it is checked before isPlaying; the logo
        // gets a click listener only during the alarm.
        AppTestSupport.waitFor(() -> alarmSound() != null && alarmSound().isPlaying() && logo.hasOnClickListeners());

        logo.performClick();

        // One click stops the sound, removes the logo's listener and marks the helper snoozed.
        assertFalse(alarmSound().isPlaying());
        assertFalse(logo.hasOnClickListeners());
        assertTrue(MediaPlayerHelpers.getInstance(home).isSnoozed());
    }

    @Test
    public void antitheftOfABikeInAlarmIsNotSwitchedRemotely() {
        server.setBikeSecurity(HomeJobsSupport.BT_NAME, true, true, "UNLOCKED", 45.07, 7.68);
        MainPageActivity home = HomeJobsSupport.openHome(userId);
        View logo = home.findViewById(R.id.bikeLogo);
        // The logo's listener shows that the alarm state has been loaded before the tap.
        AppTestSupport.waitFor(logo::hasOnClickListeners);

        HomeJobsSupport.tap(home.findViewById(R.id.antitheftSwitch));

        String error = home.getString(R.string.remote_antitheft_remove_alarm);
        AppTestSupport.waitFor(() -> error.equals(HomeJobsSupport.errorMessage(home)));
        // A bike in alarm is refused remote switching: the switch stays on and no command is sent.
        assertTrue(((SwitchCompat) home.findViewById(R.id.antitheftSwitch)).isChecked());
        assertFalse(server.requestLog().contains("POST /diag/bike/cmd"));
    }

    /** The player of the alarm tone (the app's process-wide one). */
    private static MediaPlayer alarmSound() {
        // Reads the private "mediaPlayer" field by reflection; it can be null, hence the null
        // check in the wait above.
        return ReflectionHelpers.getField(MediaPlayerHelpers.getInstance(RuntimeEnvironment.getApplication()), "mediaPlayer");
    }
}
