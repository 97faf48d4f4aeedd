/*
 * Checks the signed-in rider's route list and what it leads to. A helper puts two routes on the
 * stub backend, one of them with three per-kilometre stretches, and opens the list. One test opens
 * that route and waits for its title, distance, average speed and three per-km rows. The other
 * long-presses the second route, confirms, and expects it gone from both the server and the list.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.NavigationJobsSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

/** My routes by month; one opens with its map, details and per-km charts; one is deleted. */
@RunWith(RobolectricTestRunner.class)
public class NewRoutesActivityTest {

    private BackendServer server;
    /**
     * This field is set by myRoutes and read by the delete test to query the server.
     */
    private String userId;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        NavigationJobsSupport.grantLocation();
    }

    private NewRoutesActivity myRoutes() {
        MainPageActivity home = NavigationJobsSupport.signedInHome(server);
        userId = server.userId("rider@example.com");
        int lakeLoop = server.addRoute(userId, "SN-0001", "Lake loop", 2400, 600,
                new double[]{45.47, 9.19}, new double[]{45.48, 9.19}, new double[]{45.49, 9.19});
        // There are three stretches, one per kilometre row. Speeds are 14, 15 and 16 km/h and
        // cadences 60 to 62. Paces are 60 / speed, about 4.29, 4.0 and 3.75.
        for (int km = 0; km < 3; km++) {
            JsonObject stretch = new JsonObject();
            stretch.addProperty("avg_speed", 14.0 + km);
            stretch.addProperty("avg_cadence", 60.0 + km);
            stretch.addProperty("pace", 60 / (14.0 + km));
            server.addRouteStretch(lakeLoop, stretch);
        }
        server.addRoute(userId, "SN-0001", "To work", 900, 240, new double[]{45.47, 9.19}, new double[]{45.47, 9.20});
        return AppTestSupport.launch(new Intent(home, NewRoutesActivity.class));
    }

    @Test
    public void routeOpensWithMapDetailsAndCharts() {
        RouteDetailActivity screen = NavigationJobsSupport.openRoute(myRoutes(), "Lake loop");
        assertTrue(AppTestSupport.texts(screen).contains("Lake loop"));
        // A route of 2400 m is shown as 2.4 km.
        AppTestSupport.waitFor(() -> AppTestSupport.texts(screen).contains("2.4 km"));
        RecyclerView details = screen.findViewById(R.id.route_details_recyclerview);
        // 2400 m in 600 s is 4 m/s, and 4 × 3.6 gives 14.4 km/h.
        AppTestSupport.waitFor(() -> NavigationJobsSupport.row(details, "14.4 km/h") != null); // average of 2.4 km in 10 min
        RecyclerView perKm = screen.findViewById(R.id.route_stats_recyclerview);
        AppTestSupport.waitFor(() -> perKm.getAdapter() != null && perKm.getAdapter().getItemCount() == 3);
    }

    @Test
    public void longPressedRouteIsDeleted() {
        NewRoutesActivity routes = myRoutes();
        RecyclerView list = routes.findViewById(R.id.routesList);
        AppTestSupport.waitFor(() -> NavigationJobsSupport.row(list, "To work") != null);
        NavigationJobsSupport.row(list, "To work").performLongClick();
        // The confirmation fragment is committed asynchronously, so its transaction must run
        // before the fragment can be found by tag.
        routes.getSupportFragmentManager().executePendingTransactions();
        OkCancelDialog confirm = (OkCancelDialog) routes.getSupportFragmentManager().findFragmentByTag(OkCancelDialog.TAG);
        ((androidx.appcompat.app.AlertDialog) confirm.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> server.routes(userId).size() == 1);
        AppTestSupport.waitFor(() -> NavigationJobsSupport.row(list, "To work") == null);
        // The route that remains must be the one that was not pressed.
        assertEquals("Lake loop", server.routes(userId).get(0).get("title").getAsString());
    }
}
