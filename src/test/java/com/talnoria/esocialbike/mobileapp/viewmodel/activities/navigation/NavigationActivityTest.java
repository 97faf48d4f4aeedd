/*
 * Runs the navigation flow end to end on a stub backend, with location fixes fed in by the test.
 * One test picks the fastest route, confirms the start, then moves the fix halfway and then onto
 * the destination. It expects first the remaining distance and then the arrival dialog naming the
 * destination. The other test opens navigation directly and cancels the leave confirmation once.
 * It then confirms it and expects a new route choice that starts from the current fix and keeps
 * the original destination.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.NavigationJobsSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.NavigatorComingSoonDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendServer;

/** A chosen route is navigated, fed with positions, to the arrival screen; leaving it re-plans. */
@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        NavigationJobsSupport.grantLocation();
    }

    @Test
    public void chosenRouteIsNavigatedToArrival() {
        MainPageActivity home = NavigationJobsSupport.signedInHome(server);
        // The fix is set at the start point before the choice opens, matching the start extra.
        NavigationJobsSupport.fix(45.4700, 9.1900);
        Intent choose = new Intent(home, SelectRouteActivity.class)
                .putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_START_POSITION", new double[]{45.4700, 9.1900})
                .putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_SELECTED_POSITION", new double[]{45.4800, 9.1900})
                .putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_DESTINATION_NAME", "Piazza Sempione");
        SelectRouteActivity choice = AppTestSupport.launch(choose);
        Button fastest = choice.findViewById(R.id.button_fastest_route);
        // The fastest button becoming selected shows that routes were calculated, and the start
        // button is pressed only after that.
        AppTestSupport.waitFor(fastest::isSelected);
        choice.findViewById(R.id.fab_start_navigation).performClick();
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the start dialog must start navigation and finish the route choice.
        Intent navigate = NavigationJobsSupport.started(choice, NavigationActivity.class);
        assertTrue(choice.isFinishing());

        NavigationActivity navigation = AppTestSupport.launch(navigate);
        TextView remaining = navigation.findViewById(R.id.navigation_remaining_distance);
        // The fix moves 0.005 degrees of latitude north, about 0.005 × 111 km ≈ 555 m short of the
        // destination at 45.4800. That is the text the remaining-distance view must show.
        NavigationJobsSupport.fix(45.4750, 9.1900);
        AppTestSupport.waitFor(() -> remaining.getText().toString().equals("(555 m)"));
        // The fix now equals the destination, which must bring up the arrival dialog fragment.
        NavigationJobsSupport.fix(45.4800, 9.1900);
        AppTestSupport.waitFor(() -> navigation.getSupportFragmentManager().findFragmentByTag(NavigatorComingSoonDialog.TAG) != null);
        Dialog arrival = ((DialogFragment) navigation.getSupportFragmentManager().findFragmentByTag(NavigatorComingSoonDialog.TAG)).getDialog();
        assertEquals("Piazza Sempione", ((TextView) arrival.findViewById(R.id.destination_name)).getText().toString());
    }

    @Test
    public void leavingNavigationOnlyAfterConfirmingReplansFromHere() {
        MainPageActivity home = NavigationJobsSupport.signedInHome(server);
        // The screen is built through a controller that the test keeps, so the test can drive
        // pause, stop and destroy itself at the end.
        ActivityController<NavigationActivity> screen = Robolectric.buildActivity(NavigationActivity.class, new Intent(home, NavigationActivity.class)
                .putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_START_POSITION", new double[]{45.4700, 9.1900})
                .putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_SELECTED_POSITION", new double[]{45.4800, 9.1900})
                .putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_DESTINATION_NAME", "Piazza Sempione")).setup();
        NavigationActivity navigation = screen.get();
        // This fix lies off the planned line and must become the start of the re-planned route.
        NavigationJobsSupport.fix(45.4750, 9.1910);
        navigation.onBackPressed();
        // Fragment transactions are committed asynchronously. Without running the pending ones,
        // findFragmentByTag would still return null for the confirmation.
        navigation.getSupportFragmentManager().executePendingTransactions();
        OkCancelDialog confirm = (OkCancelDialog) navigation.getSupportFragmentManager().findFragmentByTag(OkCancelDialog.TAG);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancel must only close the confirmation: the tag disappears and the screen stays open.
        AppTestSupport.waitFor(() -> navigation.getSupportFragmentManager().findFragmentByTag(OkCancelDialog.TAG) == null);
        assertFalse(navigation.isFinishing());

        navigation.onBackPressed();
        navigation.getSupportFragmentManager().executePendingTransactions();
        confirm = (OkCancelDialog) navigation.getSupportFragmentManager().findFragmentByTag(OkCancelDialog.TAG);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent replan = NavigationJobsSupport.started(navigation, SelectRouteActivity.class);
        // The start must come from the last fix, compared element by element within 1e-6. The
        // destination is carried over unchanged.
        assertArrayEquals(new double[]{45.4750, 9.1910}, replan.getDoubleArrayExtra("SELECT_ROUTE_ACTIVITY_EXTRA_START_POSITION"), 1e-6);
        assertArrayEquals(new double[]{45.4800, 9.1900}, replan.getDoubleArrayExtra("SELECT_ROUTE_ACTIVITY_EXTRA_SELECTED_POSITION"), 1e-6);
        assertTrue(navigation.isFinishing());
        // The system then destroys the finished screen, which ends the navigation.
        screen.pause().stop().destroy();
    }
}
