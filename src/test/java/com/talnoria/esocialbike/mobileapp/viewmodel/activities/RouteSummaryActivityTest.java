/*
 * Records a ride on the home map page and checks what the summary screen does with it. recordRide
 * signs in, sets the bike-connected flag so the record button shows, confirms recording and feeds
 * position fixes. It then stops and launches the RouteSummaryActivity the home starts. The tests
 * save with a title and type, save with the server stopped, save with no positions, or discard,
 * and then read the rider's routes back from the BackendServer. userId is set inside recordRide,
 * so it is valid only after that call.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.NavigationJobsSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntityV2;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeNavigationFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ShareRouteConfirmationDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import stubserver.BackendServer;

/** A ride recorded on the map page from fed positions is saved with title and type, or discarded, and shared. */
@RunWith(RobolectricTestRunner.class)
public class RouteSummaryActivityTest {

    private BackendServer server;
    private String userId;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        NavigationJobsSupport.grantLocation();
    }

    /** A new process starts with no bike connected; the flag is static, so it is put back. */
    @After
    public void tearDown() {
        BTConnectionManager.setBikeConnected(false);
    }

    /** Records the given number of 111 m steps on the map page and stops: the summary the app opens. */
    private RouteSummaryActivity recordRide(int steps) {
        MainPageActivity home = NavigationJobsSupport.signedInHome(server);
        // Fills userId for the tests' later server.routes lookups.
        userId = server.userId("rider@example.com");
        // What the BLE layer sets once the bike is connected: the record button shows.
        BTConnectionManager.setBikeConnected(true);
        HomeNavigationFragment page = NavigationJobsSupport.mapPage(home);
        NavigationJobsSupport.fix(45.4700, 9.1900);
        View record = page.getView().findViewById(R.id.start_stop_button_map);
        AppTestSupport.waitFor(() -> record.getVisibility() == View.VISIBLE);
        AppTestSupport.tap(record);
        // The record tap asks for confirmation in an AlertDialog; its positive button starts the
        // recording.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AppTestSupport.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // the app records once the server has the route: then its stop button shows
        View stop = page.getView().findViewById(R.id.stop_recording);
        AppTestSupport.waitFor(() -> stop.getVisibility() == View.VISIBLE);
        // Each step moves latitude 0.001 degree north, about 111 m, so 10 steps cover about 1.1
        // km.
        for (int i = 1; i <= steps; i++) {
            NavigationJobsSupport.fix(45.4700 + i * 0.001, 9.1900);
        }
        AppTestSupport.tap(stop);
        Intent summary = NavigationJobsSupport.started(home, RouteSummaryActivity.class);
        // Checks that steps > 0 exactly when the distance passes 800 m. That holds for the 0 and
        // 10 the callers pass, but 1 to 7 steps would stay under 800 m and fail. A missing extra
        // reads as 0.
        assertEquals(steps > 0, summary.getDoubleExtra("totalMeters", 0) > 800);
        return AppTestSupport.launch(summary);
    }

    @Test
    public void recordedRideIsSavedWithTitleAndTypeThenShared() {
        RouteSummaryActivity summary = recordRide(10);
        AppTestSupport.tap(summary.findViewById(R.id.route_summary_title));
        // Attaches the title dialog before onConfirm is called directly with the text it would
        // return.
        summary.getSupportFragmentManager().executePendingTransactions();
        summary.onConfirm("Evening ride");
        AppTestSupport.tap(summary.findViewById(R.id.route_summary_type));
        // The same onConfirm takes the route type picked from the type dialog.
        summary.onConfirm(RouteEntityV2.RouteTypes.MTB);
        AppTestSupport.tap(summary.findViewById(R.id.confirm_route_button));

        // The share dialog appears only after the save, so it marks the point where the server's
        // route can be read.
        AppTestSupport.waitFor(() -> summary.getSupportFragmentManager().findFragmentByTag(ShareRouteConfirmationDialog.TAG) != null);
        JsonObject saved = server.routes(userId).get(0);
        assertEquals("Evening ride", saved.get("title").getAsString());
        assertEquals("MTB", saved.get("type").getAsString());
        assertFalse(saved.get("recording").getAsBoolean());
        assertTrue(saved.get("meters").getAsDouble() > 800);

        // the rider reads the dialog, and its finish button closes the summary
        assertFalse(summary.isFinishing());
        ShareRouteConfirmationDialog shown = (ShareRouteConfirmationDialog) summary.getSupportFragmentManager()
                .findFragmentByTag(ShareRouteConfirmationDialog.TAG);
        AppTestSupport.tap(shown.getDialog().findViewById(R.id.action_finish));
        assertTrue(summary.isFinishing());
    }

    @Test
    public void rideSavedWithTheServerDownShowsTheServerError() {
        RouteSummaryActivity summary = recordRide(10);
        // The server is stopped only after recording, so only the save meets a server that is
        // down.
        server.stop();
        AppTestSupport.tap(summary.findViewById(R.id.confirm_route_button));
        String error = summary.getString(R.string.alert_server_error);
        AppTestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(summary.isFinishing());
    }

    @Test
    public void rideWithoutPositionsCannotBeSaved() {
        RouteSummaryActivity summary = recordRide(0);
        AppTestSupport.tap(summary.findViewById(R.id.confirm_route_button));
        summary.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(summary.getSupportFragmentManager().findFragmentByTag(ErrorDialog.TAG));
        assertFalse(summary.isFinishing());
        // Nothing was saved, so the route the server opened at the start of recording is still
        // marked as recording.
        assertTrue(server.routes(userId).get(0).get("recording").getAsBoolean());
    }

    @Test
    public void discardedRideIsDroppedOnTheServer() {
        RouteSummaryActivity summary = recordRide(10);
        AppTestSupport.tap(summary.findViewById(R.id.delete_route_button));
        // Discard closes the summary at once; the route disappears from the server only later,
        // hence the wait.
        assertTrue(summary.isFinishing());
        AppTestSupport.waitFor(() -> server.routes(userId).isEmpty());
    }
}
