/*
 * Checks the route choice screen, opened as the map page would open it, on a stub backend with a
 * signed-in rider. A start of 0,0 yields no route, so a dialog offers a new search and the start
 * button does nothing. An offline phone gets a toast and no calculation at all. Other tests check
 * that each mode button shows its own route when the routing library answers modes out of order,
 * and that back leaves a screen whose setup never completed. The last one checks that range
 * estimates update only an open screen with a rider signed in.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.routing.SKRouteAlternativeSettings;
import com.skobbler.ngx.routing.SKRouteManager;
import com.skobbler.ngx.routing.SKRouteSettings;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.NavigationJobsSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AutonomyManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;

/** Rules: the route choice when no route can be found or the phone is offline. */
@RunWith(RobolectricTestRunner.class)
public class SelectRouteActivityTest {

    private MainPageActivity home;

    @Before
    public void setUp() {
        BackendServer server = AppTestSupport.server();
        NavigationJobsSupport.grantLocation();
        // Each test starts from the signed-in home page, which the choice intents use as their
        // context.
        home = NavigationJobsSupport.signedInHome(server);
    }

    /** The route choice as the map page opens it from a POI; without a fix the start is 0,0. */
    private Intent choice(double[] start) {
        return new Intent(home, SelectRouteActivity.class)
                .putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_START_POSITION", start)
                .putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_SELECTED_POSITION", new double[]{45.48, 9.19})
                .putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_DESTINATION_NAME", "Parco Sempione");
    }

    /**
     * The choice is launched through the test support helper, so the test touches a launched
     * screen.
     */
    private SelectRouteActivity choose(double[] start) {
        return AppTestSupport.launch(choice(start));
    }

    @Test
    public void eachRouteButtonShowsTheRouteOfItsModeWhateverOrderTheRoutesArriveIn() {
        // A start of 0,0 makes the first calculation fail, which leaves the buttons empty for the
        // routes the test requests itself.
        SelectRouteActivity choice = choose(new double[]{0, 0});
        AppTestSupport.waitFor(() -> choice.getSupportFragmentManager().findFragmentByTag(OkCancelDialog.TAG) != null);
        // The negative button closes the no-route dialog but keeps the screen open, so the later
        // routes still reach its buttons.
        OkCancelDialog noRoute = (OkCancelDialog) choice.getSupportFragmentManager().findFragmentByTag(OkCancelDialog.TAG);
        ((AlertDialog) noRoute.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // the map library answers the quietest route before the shortest one
        SKRouteSettings request = new SKRouteSettings();
        request.setStartCoordinate(new SKCoordinate(45.47, 9.19));
        request.setDestinationCoordinate(new SKCoordinate(45.48, 9.19));
        // Three routes are requested: one fastest, plus one for each of the two alternative modes
        // added below.
        request.setMaximumReturnedRoutes(3);
        request.setRouteMode(SKRouteSettings.SKRouteMode.BICYCLE_FASTEST);
        List<SKRouteAlternativeSettings> alternatives = new ArrayList<>();
        for (SKRouteSettings.SKRouteMode mode : new SKRouteSettings.SKRouteMode[]{
                SKRouteSettings.SKRouteMode.BICYCLE_QUIETEST, SKRouteSettings.SKRouteMode.BICYCLE_SHORTEST}) {
            SKRouteAlternativeSettings alternative = new SKRouteAlternativeSettings(mode);
            alternative.setNumberOfRoutesInThisMode(1);
            alternatives.add(alternative);
        }
        request.setAlternativeRouteModes(alternatives);
        SKRouteManager.getInstance().calculateRoute(request);
        Button shortest = choice.findViewById(R.id.button_shortest_route);
        // The shortest button becoming enabled shows the routes were received, whatever order they
        // arrived in.
        AppTestSupport.waitFor(shortest::isEnabled);

        AppTestSupport.tap(shortest);
        // Tapping shortest must make the library's current route the shortest-mode one, not the
        // route that happened to arrive second.
        assertEquals(SKRouteSettings.SKRouteMode.BICYCLE_SHORTEST, SKRouteManager.getInstance().getCurrentRoute().getMode());
    }

    @Test
    public void backBeforeTheMapIsReadyLeavesTheScreen() {
        SelectRouteActivity choice = Robolectric.buildActivity(SelectRouteActivity.class, choice(new double[]{45.47, 9.19}))
                .create().start().resume().get();
        choice.onBackPressed();
        assertTrue(choice.isFinishing());
    }

    @Test
    public void theRangeReachesOnlyAnOpenRouteChoiceAndWaitsForARider() {
        ActivityController<SelectRouteActivity> closed = Robolectric.buildActivity(SelectRouteActivity.class,
                choice(new double[]{45.47, 9.19})).setup();
        TextView closedRange = closed.get().findViewById(R.id.navigation_select_route_autonomy);
        // The first screen is destroyed but its range view is kept, so the test can check later
        // that a destroyed screen receives no updates.
        closed.pause().stop().destroy();
        TextView range = choose(new double[]{45.47, 9.19}).findViewById(R.id.navigation_select_route_autonomy);
        // This is the text shown before any estimate; the test expects both screens to start with
        // it.
        String unknown = range.getText().toString();

        BTConnectionManager.setBikeConnected(true);
        // With a bike connected, the 12.0 estimate must change the open screen's range text and
        // leave the destroyed screen's text as it was.
        AutonomyManager.getInstance().reportNewAutonomyValue(12.0);
        assertEquals(unknown, closedRange.getText().toString());
        assertNotEquals(unknown, range.getText().toString());

        // the rider logs out: the next estimate finds no rider, and changes nothing
        String shown = range.getText().toString();
        UserSingleton.get().setUser(null);
        AutonomyManager.getInstance().reportNewAutonomyValue(15.0);
        // With no rider, the 15.0 estimate is dropped and the previous text stays.
        assertEquals(shown, range.getText().toString());
    }

    @Test
    public void withoutAStartNoRouteIsFoundAndANewSearchLeavesTheScreen() {
        SelectRouteActivity choice = choose(new double[]{0, 0});
        AppTestSupport.waitFor(() -> choice.getSupportFragmentManager().findFragmentByTag(OkCancelDialog.TAG) != null);
        OkCancelDialog newSearch = (OkCancelDialog) choice.getSupportFragmentManager().findFragmentByTag(OkCancelDialog.TAG);
        // With no route, nothing is selected, and pressing the start button must start no screen.
        assertFalse(((Button) choice.findViewById(R.id.button_fastest_route)).isSelected());
        choice.findViewById(R.id.fab_start_navigation).performClick();
        assertNull(NavigationJobsSupport.nextScreen(choice));
        ((AlertDialog) newSearch.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button, the new search, must close the choice screen itself.
        AppTestSupport.waitFor(choice::isFinishing);
    }

    @Test
    public void offlineTheRouteIsNotCalculatedAndTheUserIsTold() {
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the default network and the active network info are set offline before the screen
        // opens, so its first check already sees no connection.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        shadowOf(connectivity.getActiveNetworkInfo()).setConnectionStatus(android.net.NetworkInfo.State.DISCONNECTED);
        SelectRouteActivity choice = choose(new double[]{45.47, 9.19});
        String offline = choice.getString(R.string.alert_no_net);
        AppTestSupport.waitFor(() -> offline.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, choice.getSupportFragmentManager().findFragmentByTag(OkCancelDialog.TAG));
        // Offline, there is only the toast: no no-route dialog, no calculated route and no
        // selected mode.
        assertEquals(0, SKRouteManager.getInstance().getNumberOfCalculatedRoutes());
        assertFalse(((Button) choice.findViewById(R.id.button_fastest_route)).isSelected());
    }
}
