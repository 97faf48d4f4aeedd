package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.skobbler.ngx.routing.SKRouteManager;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.NavigationJobsSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** Rules: the route choice when no route can be found or the phone is offline. */
@RunWith(RobolectricTestRunner.class)
public class SelectRouteActivityTest {

    private MainPageActivity home;

    @Before
    public void setUp() {
        BackendServer server = AppTestSupport.server();
        NavigationJobsSupport.grantLocation();
        home = NavigationJobsSupport.signedInHome(server);
    }

    /** The route choice as the map page opens it from a POI; without a fix the start is 0,0. */
    private SelectRouteActivity choose(double[] start) {
        return AppTestSupport.launch(new Intent(home, SelectRouteActivity.class)
                .putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_START_POSITION", start)
                .putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_SELECTED_POSITION", new double[]{45.48, 9.19})
                .putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_DESTINATION_NAME", "Parco Sempione"));
    }

    @Test
    public void withoutAStartNoRouteIsFoundAndANewSearchLeavesTheScreen() {
        SelectRouteActivity choice = choose(new double[]{0, 0});
        AppTestSupport.waitFor(() -> choice.getSupportFragmentManager().findFragmentByTag(OkCancelDialog.TAG) != null);
        OkCancelDialog newSearch = (OkCancelDialog) choice.getSupportFragmentManager().findFragmentByTag(OkCancelDialog.TAG);
        assertFalse(((Button) choice.findViewById(R.id.button_fastest_route)).isSelected());
        choice.findViewById(R.id.fab_start_navigation).performClick();
        assertNull(NavigationJobsSupport.nextScreen(choice));
        ((AlertDialog) newSearch.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(choice::isFinishing);
    }

    @Test
    public void offlineTheRouteIsNotCalculatedAndTheUserIsTold() {
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setDefaultNetworkActive(false);
        shadowOf(connectivity.getActiveNetworkInfo()).setConnectionStatus(android.net.NetworkInfo.State.DISCONNECTED);
        SelectRouteActivity choice = choose(new double[]{45.47, 9.19});
        String offline = choice.getString(R.string.alert_no_net);
        AppTestSupport.waitFor(() -> offline.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, choice.getSupportFragmentManager().findFragmentByTag(OkCancelDialog.TAG));
        assertEquals(0, SKRouteManager.getInstance().getNumberOfCalculatedRoutes());
        assertFalse(((Button) choice.findViewById(R.id.button_fastest_route)).isSelected());
    }
}
