/*
 * Signs a rider in, opens the home's map page, searches a place and follows the first result into
 * SelectRouteActivity, then picks the quietest of the routes it calculates. NavigationJobsSupport
 * supplies the home, the map page and the GPS fix. The setup grants location before any screen
 * opens.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.NavigationJobsSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation.SelectRouteActivity;

import com.skobbler.ngx.routing.SKRouteManager;
import com.skobbler.ngx.routing.SKRouteSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

/** The map page's place search and POI callout open the route choice. */
@RunWith(RobolectricTestRunner.class)
public class HomeNavigationFragmentTest {

    private BackendServer server;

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

    @Test
    public void searchedPlaceOpensRouteChoiceFromHere() {
        MainPageActivity home = NavigationJobsSupport.signedInHome(server);
        HomeNavigationFragment page = NavigationJobsSupport.mapPage(home);
        // This fix, 45.47, 9.19, is the start position the route choice must receive.
        NavigationJobsSupport.fix(45.4700, 9.1900);
        // the search opens for a connected bike
        BTConnectionManager.setBikeConnected(true);
        AppTestSupport.tap(page.getView().findViewById(R.id.navigation_search_button));
        AppTestSupport.assertSeen(page.getView().findViewById(R.id.oneboxsearchterm));
        ((EditText) page.getView().findViewById(R.id.oneboxsearchterm)).setText("Duomo");
        RecyclerView results = page.getView().findViewById(R.id.oneboxsearch_resultList);
        // The list is polled until it holds at least one row, so the first row exists when it is
        // tapped.
        AppTestSupport.waitFor(() -> results.getAdapter().getItemCount() > 0);
        AppTestSupport.tap(results.getChildAt(0));
        Intent next = NavigationJobsSupport.started(home, SelectRouteActivity.class);
        // The selected position is the result's own place, and the start is the fix above; both
        // are compared to within 1e-6 degrees.
        assertArrayEquals(new double[]{45.4641, 9.1919}, next.getDoubleArrayExtra("SELECT_ROUTE_ACTIVITY_EXTRA_SELECTED_POSITION"), 1e-6);
        assertArrayEquals(new double[]{45.47, 9.19}, next.getDoubleArrayExtra("SELECT_ROUTE_ACTIVITY_EXTRA_START_POSITION"), 1e-6);

        SelectRouteActivity choice = AppTestSupport.launch(next);
        Button quietest = choice.findViewById(R.id.button_quietest_route);
        Button fastest = choice.findViewById(R.id.button_fastest_route);
        // The wait covers the screen's first state, with fastest selected and the quietest button
        // enabled; a tap before that could land on a disabled button.
        AppTestSupport.waitFor(() -> quietest.isEnabled() && fastest.isSelected());
        AppTestSupport.tap(quietest);
        assertTrue(quietest.isSelected());
        assertFalse(fastest.isSelected());
        // Three routes stay calculated after the switch, and the route manager's current one is
        // the quietest.
        assertEquals(3, SKRouteManager.getInstance().getNumberOfCalculatedRoutes());
        assertEquals(SKRouteSettings.SKRouteMode.BICYCLE_QUIETEST, SKRouteManager.getInstance().getCurrentRoute().getMode());
        // The screen's texts are the failure message, so a missing "673 m" shows what was printed
        // instead.
        assertTrue(AppTestSupport.texts(choice).toString(), AppTestSupport.texts(choice).contains("673 m"));
    }
}
