/*
 * Checks that choosing miles in the route settings reaches the server and changes how route
 * lengths are shown. It signs in through the home page, adds one route of 3218.7 and waits for the
 * current bike and the personal page before opening the settings menu. Through the menu's route
 * row it opens the route settings and picks the second unit in the dialog. After the server
 * records the choice, a newly launched routes list must show the length in miles and not in
 * kilometres.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.NavigationJobsSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes.NewRoutesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendServer;

/** Miles chosen in the route settings (a row of the settings menu) are stored and the routes show miles. */
@RunWith(RobolectricTestRunner.class)
public class NewRoutesSettingsActivityTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        // Location permission is granted before the home page starts.
        NavigationJobsSupport.grantLocation();
    }

    @Test
    public void milesChosenAreStoredAndShownInTheRoutes() {
        MainPageActivity home = NavigationJobsSupport.signedInHome(server);
        String userId = server.userId("rider@example.com");
        // The expected texts follow from this length: 3218.7 / 1609.34 ≈ 2.00 gives "2.00" miles,
        // and 3218.7 / 1000 ≈ 3.22 gives "3.22" km, which must no longer be shown.
        server.addRoute(userId, "SN-0001", "Lake loop", 3218.7, 600, new double[]{45.47, 9.19}, new double[]{45.49, 9.19});
        AppTestSupport.waitFor(() -> UserSingleton.get().getCurrentBike() != null);
        NewSettingsActivity menu = AppTestSupport.launch(new Intent(home, NewSettingsActivity.class));
        // The row is checked only after the current bike is set and PERSONAL_PAGE_OBTAINED is
        // stored, so its visibility reflects a fully loaded menu.
        AppTestSupport.waitFor(() -> SharedPreferenceManager.get().getBoolean("PERSONAL_PAGE_OBTAINED", false));
        View routeRow = menu.findViewById(R.id.route_setting);
        assertTrue(routeRow.isShown());
        routeRow.performClick();
        NewRoutesSettingsActivity settings = AppTestSupport.launch(NavigationJobsSupport.started(menu, NewRoutesSettingsActivity.class));
        settings.findViewById(R.id.measurement_unit_id).performClick();
        AlertDialog units = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking list position 1 and confirming is saved on the server as systemOfMeasurement 2,
        // as the next wait checks.
        units.getListView().performItemClick(null, 1, 1);
        units.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> server.profile(userId).get("systemOfMeasurement").getAsInt() == 2);
        String miles = settings.getString(R.string.route_miglia);
        // The settings screen itself must also show the miles label once the change is saved.
        AppTestSupport.waitFor(() -> AppTestSupport.texts(settings).contains(miles));

        // A new routes screen is launched so it lays out its rows with the stored unit.
        NewRoutesActivity routes = AppTestSupport.launch(new Intent(home, NewRoutesActivity.class));
        AppTestSupport.waitFor(() -> NavigationJobsSupport.row(routes.findViewById(R.id.routesList), "Lake loop") != null);
        assertTrue(AppTestSupport.texts(routes).contains("2.00 " + miles));
        assertFalse(AppTestSupport.texts(routes).contains("3.22 " + routes.getString(R.string.route_km)));
    }
}
