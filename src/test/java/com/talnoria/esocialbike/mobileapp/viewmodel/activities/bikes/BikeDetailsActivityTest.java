/*
 * Checks that the home screen's info button leads to the bike details screen, and from there to
 * the bike's specification list loaded from the server. A stored rider with one bike reaches home,
 * and the details screen is launched from the intent home started. The test waits for the details
 * to show the model text, then opens the profile screen and waits for its list to fill.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bike.BikeJobsSupport;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

/** The bike's info and its specifications (profile) from the server. */
@RunWith(RobolectricTestRunner.class)
public class BikeDetailsActivityTest {

    @Test
    public void infoOpensTheBikeDetailsAndItsSpecifications() {
        BackendServer server = AppTestSupport.server();
        String userId = BikeJobsSupport.storedRider(server);
        server.addBike(userId, "SN-6001", "ESB_A0B1C2D3E601", "E-CITY-28");
        MainPageActivity home = BikeJobsSupport.startToHome();

        home.findViewById(R.id.home_button_info).performClick();
        BikeDetailsActivity details = AppTestSupport.launch(AppTestSupport.nextStarted(home));
        // The details arrive asynchronously, so the test polls the screen's texts instead of
        // reading them once.
        AppTestSupport.waitFor(() -> AppTestSupport.texts(details).contains("City 28"));
        details.findViewById(R.id.bike_details_profile).performClick();
        Intent[] next = new Intent[1];
        // (the screen also asks to turn Bluetooth on: that request is not the one looked for)
        AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted(details)) != null && next[0].getComponent() != null);
        // Only an intent with a component can be launched as an activity; the poll above keeps
        // reading until one appears.
        BikeProfileActivity profile = AppTestSupport.launch(next[0]);
        RecyclerView specs = profile.findViewById(R.id.bikeProfileList);
        AppTestSupport.waitFor(() -> specs.getAdapter() != null && specs.getAdapter().getItemCount() > 0);
        // The request log shows the specifications were fetched from the server's profile
        // endpoint.
        assertTrue(server.requestLog().contains("GET /api/bike/profile"));
    }
}
