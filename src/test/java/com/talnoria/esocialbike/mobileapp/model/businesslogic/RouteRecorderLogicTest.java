/*
 * Checks RouteRecorderLogic.saveRoute, which posts a finished ride and reports the outcome as a
 * Message to a handler. An empty server reply arrives as RESPONSE_RECEIVED_EMPTY and the ride is
 * added to the rider's mileage. With no active network nothing is posted, and
 * INTERNAL_SERVER_ERROR comes back. The power samples held by the RouteRegistrationManager
 * singleton are saved with the route, and the test reads them back from the stub's route details.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.RouteRegistrationManager;
import com.talnoria.esocialbike.mobileapp.services.rest.request.routes.NavigationEndRequestV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.BackendServer;

/**
 * Saving a ride at the end of the route summary. The server's empty reply is the success
 * RouteSummaryActivity waits for (what 3); the ride reaches the rider's totals. Without a
 * connection the request is not sent and the screen's server-error answer (500) comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteRecorderLogicTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
    }

    /**
     * Logs the rider in and builds a ride to save, with 4200 in the km field and 900 in time. The
     * rider's totals later show the same 4200 as mileage.
     */
    private NavigationEndRequestV2 ride(String rider) {
        RulesSupport.logIn(rider);
        NavigationEndRequestV2 request = new NavigationEndRequestV2();
        request.setRequestUserId(rider);
        request.setSaveData(true);
        request.setKm(4200);
        request.setTime(900);
        request.setTitle("Evening ride");
        return request;
    }

    @Test
    public void savedRideIsAcceptedByTheEmptyReply() {
        String rider = server.addUser("rider@example.com", "secret", "Ann", "Rider");
        NavigationEndRequestV2 request = ride(rider);
        RulesSupport.Inbox inbox = new RulesSupport.Inbox();

        new RouteRecorderLogic().saveRoute(request, inbox);

        // The reply arrives as a handler message; its what field is the result code.
        assertEquals(BaseLogic.RESPONSE_RECEIVED_EMPTY, inbox.first().what);
        assertEquals(4200, server.profile(rider).getAsJsonObject("usageStats").get("mileage").getAsInt());
    }

    @Test
    public void rideSavedWithoutConnectionIsReportedAsServerError() {
        NavigationEndRequestV2 request = ride(server.addUser("rider@example.com", "secret", "Ann", "Rider"));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Shadowing no active network makes the logic answer without contacting the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RulesSupport.Inbox inbox = new RulesSupport.Inbox();

        new RouteRecorderLogic().saveRoute(request, inbox);

        // RouteSummaryActivity's 500 branch: the server-error toast
        assertEquals(BaseLogic.INTERNAL_SERVER_ERROR, inbox.first().what);
        // The stub's request log has no POST to the ride-end path.
        assertEquals(false, server.requestLog().contains("POST /api/navigation/end"));
    }

    @Test
    public void riderPowerIsSavedForARideWithoutCadence() throws Exception {
        String rider = server.addUser("rider@example.com", "secret", "Ann", "Rider");
        NavigationEndRequestV2 request = ride(rider);
        // the recorded samples: rider and motor power, no cadence sensor
        RouteRegistrationManager recorded = RouteRegistrationManager.getInstance();
        recorded.getRiderStatistics().addSample(100);
        recorded.getRiderStatistics().addSample(140);
        recorded.getMotorStatistics().addSample(250);
        RulesSupport.Inbox inbox = new RulesSupport.Inbox();

        new RouteRecorderLogic().saveRoute(request, inbox);

        assertEquals(BaseLogic.RESPONSE_RECEIVED_EMPTY, inbox.first().what);
        // The saved route is read back straight from the stub's details endpoint, using its id.
        int id = server.routes(rider).get(0).get("id").getAsInt();
        URL details = new URL(BackendServer.URL + "/api/routes/detailsV2?routeId=" + id);
        JsonObject saved = JsonParser.parseString(
                new String(details.openStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        // The rider average is (100 + 140) / 2 = 120. The motor maximum of the single sample 250
        // is 250.
        assertEquals(120, saved.get("rPowerAvg").getAsDouble(), 0.001);
        assertEquals(250, saved.get("mPowerMax").getAsDouble(), 0.001);
    }
}
