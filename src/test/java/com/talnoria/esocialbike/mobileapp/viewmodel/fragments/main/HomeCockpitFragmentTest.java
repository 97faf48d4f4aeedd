/*
 * Drives the home screen's cockpit tab against a StandInBike linked through the StandInGatt and
 * StandInAdapter shadows. The first two tests connect a plus bike with
 * HomeJobsSupport.openHomeConnectedTo before switching to tab 1. The third opens the home with no
 * bike, to see which precondition the real-reach button checks first.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;


import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bike.BikeJobsSupport;
import com.talnoria.esocialbike.mobileapp.bike.StandInAdapter;
import com.talnoria.esocialbike.mobileapp.bike.StandInBike;
import com.talnoria.esocialbike.mobileapp.bike.StandInGatt;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation.realreach.RealReachCockpitActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The live cockpit with values from the bike; the cockpit's real-reach button, opening
 * the reach map for a connected bike, and what it asks for first (GPS, a connected bike).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCockpitFragmentTest {

    @Test
    @Config(shadows = {StandInGatt.class, StandInAdapter.class})
    public void cockpitShowsTheBikesLiveValues() {
        String userId = HomeJobsSupport.riderWithPlusBike(HomeJobsSupport.server());
        StandInBike bike = new StandInBike(HomeJobsSupport.BT_NAME, "SN0001");
        // 37 and 3 are what the cockpit must print as "37 km" and "3 AL" once the bike's readings
        // reach it.
        bike.remainingKm = 37;
        bike.assistLevel = 3;
        MainPageActivity home = HomeJobsSupport.openHomeConnectedTo(bike, userId);

        HomeJobsSupport.showTab(home, 1);

        TextView autonomy = home.findViewById(R.id.cockpit_autonomy);
        TextView assist = home.findViewById(R.id.cockpit_assist_level);
        // The autonomy text is polled until it turns to "37 km", and the assist level is read only
        // after that wait.
        BikeJobsSupport.waitFor(() -> "37 km".contentEquals(autonomy.getText()));
        assertEquals("3 AL", assist.getText().toString());
        AppTestSupport.assertSeen(autonomy);
        AppTestSupport.assertSeen(assist);
    }

    @Test
    @Config(shadows = {StandInGatt.class, StandInAdapter.class})
    public void realReachOfAConnectedBikeOpensTheReachMap() {
        String userId = HomeJobsSupport.riderWithPlusBike(HomeJobsSupport.server());
        StandInBike bike = new StandInBike(HomeJobsSupport.BT_NAME, "SN0001");
        MainPageActivity home = HomeJobsSupport.openHomeConnectedTo(bike, userId);
        // The reach map needs a fix of the phone's own, which HomeJobsSupport.deviceAt hands to
        // the LocationManager shadow.
        HomeJobsSupport.deviceAt(45.07, 7.68);
        HomeJobsSupport.showTab(home, 1);
        TextView autonomy = home.findViewById(R.id.cockpit_autonomy);
        // No remainingKm is set on this bike, yet the cockpit is awaited at "45 km", the same
        // figure the reach map must show later.
        BikeJobsSupport.waitFor(() -> "45 km".contentEquals(autonomy.getText()));
        // Activities started while the home opened are drained here, so the next intent read after
        // the tap is the one the button started.
        while (AppTestSupport.nextStarted(home) != null) {
            // what the start asked for is not this job's
        }

        AppTestSupport.tap(home.findViewById(R.id.real_reach));

        Intent next = AppTestSupport.nextStarted(home);
        assertEquals(RealReachCockpitActivity.class.getName(), next.getComponent().getClassName());
        Activity map = AppTestSupport.launch(next);
        // One second of run time lets the reach map take the bike's figures before its texts are
        // collected.
        BikeJobsSupport.runFor(Duration.ofSeconds(1));
        assertTrue(AppTestSupport.texts(map).containsAll(Arrays.asList("45 km", "80%")));
    }

    @Test
    public void realReachAsksForGpsThenForAConnectedBike() {
        MainPageActivity home = HomeJobsSupport.openHome(HomeJobsSupport.riderWithPlusBike(HomeJobsSupport.server()));
        HomeJobsSupport.showTab(home, 1);
        LocationManager gps = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);

        // With the GPS provider off, the tap must stop at the GPS toast although no bike is
        // connected, which shows GPS is checked before the bike.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppTestSupport.assertSeen(home.findViewById(R.id.connect_to_bike_layout));
        AppTestSupport.tap(home.findViewById(R.id.real_reach));
        assertEquals(home.getString(R.string.enable_gps_to_continue), ShadowToast.getTextOfLatestToast());

        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Once GPS is on, the same button reaches the bike check and, with no bike linked, toasts
        // no_real_reach.
        home.findViewById(R.id.real_reach).performClick();
        assertEquals(home.getString(R.string.no_real_reach), ShadowToast.getTextOfLatestToast());
    }
}
