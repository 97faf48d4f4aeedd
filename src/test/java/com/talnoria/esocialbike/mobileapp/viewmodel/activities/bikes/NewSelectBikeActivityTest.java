/*
 * Drives the bike-selection screen end to end under Robolectric, with Bluetooth GATT and the
 * adapter shadowed so StandInBike objects answer as the rider's bikes. Each test starts from a
 * rider with two bikes of the same model on the BackendServer. It reaches the selection pager
 * through the home page's drawer and brings the wanted bike's page into view. It then acts on that
 * page: confirming the bike as current, removing it, or changing its model. Results are read back
 * from the server's bike records, so each check sees only what the app actually sent.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bike.BikeJobsSupport;
import com.talnoria.esocialbike.mobileapp.bike.StandInAdapter;
import com.talnoria.esocialbike.mobileapp.bike.StandInBike;
import com.talnoria.esocialbike.mobileapp.bike.StandInGatt;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SelectBikeModelActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.bikeinfo.BikeDetailFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ShowInfoDialog;

import java.time.Duration;

import stubserver.BackendServer;

/** Choose the current bike (and connect to it); change a bike's model; remove a bike. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGatt.class, StandInAdapter.class})
public class NewSelectBikeActivityTest {

    // Set fresh in setUp for each test; only the second bike is kept, as it is the one every test
    // acts on.
    private BackendServer server;
    private StandInBike second;
    private String userId;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        userId = BikeJobsSupport.storedRider(server);
        // Both bikes get the same model, E-CITY-28, so the model-change test can tell which record
        // changed only by its serial.
        server.addBike(userId, "SN-5001", "ESB_A0B1C2D3E501", "E-CITY-28");
        server.addBike(userId, "SN-5002", "ESB_A0B1C2D3E502", "E-CITY-28");
        new StandInBike("ESB_A0B1C2D3E501", "SN-5001");
        second = new StandInBike("ESB_A0B1C2D3E502", "SN-5002");
        // Set in setUp so it already holds when a test launches the home page.
        StandInBike.phoneBluetoothOn();
    }

    /** The drawer's "select bike" entry; the page of the given bike in view. */
    private NewSelectBikeActivity selectBikePage(String serial) {
        // Reaching the page takes four steps: start the home page, open the drawer entry, launch
        // the recorded intent, then step through the pager to the wanted bike.
        MainPageActivity home = BikeJobsSupport.startToHome();
        // Lets the home page's background work run for 20 seconds before the drawer is touched.
        BikeJobsSupport.runFor(Duration.ofSeconds(20));
        NavigationView drawer = home.findViewById(R.id.navigation_view);
        // Fires the drawer item as if tapped; the activity it starts is only recorded, so its
        // intent is fetched and launched by hand below.
        drawer.getMenu().performIdentifierAction(R.id.navigation_drawer_item_select_bike, 0);
        // A one-element array lets the lambda store the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted(home)) != null);
        NewSelectBikeActivity select = AppTestSupport.launch(next[0]);
        ViewPager pager = select.findViewById(R.id.vpPager);
        // Waits until the pager has a page for each of the rider's two bikes; with fewer pages the
        // loop below could not reach the second.
        AppTestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // The page order isn't assumed; each of the two pages is shown in turn until one belongs
        // to the wanted bike.
        for (int i = 0; i < 2; i++) {
            // false turns off smooth scrolling, so the page changes at once.
            pager.setCurrentItem(i, false);
            AppTestSupport.waitFor(() -> true);
            // && binds tighter than ||, so this reads: the screen's texts contain the serial, or
            // (a page is in view and the serial in its arguments equals the wanted one); the
            // arguments null check keeps serialOf from throwing.
            if (AppTestSupport.texts(select).toString().contains(serial) || page(select) != null
                    && serial.equals(page(select).getArguments() == null ? null : serialOf(page(select)))) {
                break;
            }
        }
        // If no page matches, the last page stays in view and the callers' serial assertions are
        // what fail.
        return select;
    }

    // Returns the detail page in view: among all the support manager's fragments, the resumed one
    // with a view that is the same object the pager's adapter gives for the current position, or
    // null if there is none.
    private static BikeDetailFragment page(NewSelectBikeActivity select) {
        ViewPager pager = select.findViewById(R.id.vpPager);
        for (Fragment f : select.getSupportFragmentManager().getFragments()) {
            if (f instanceof BikeDetailFragment && f.getView() != null && f.isResumed()
                    && pager.getAdapter() != null && f == pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())) {
                return (BikeDetailFragment) f;
            }
        }
        return null;
    }

    // Reads the serial from the BikeEntity stored in the page's arguments; throws if the page has
    // no arguments, which is why selectBikePage checks for them first.
    private static String serialOf(BikeDetailFragment page) {
        Object bike = page.getArguments().getSerializable(BikeDetailFragment.ARG_BIKE_ENTITY);
        return bike == null ? null : ((com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity) bike).getBikeSerial();
    }

    @Test
    public void choosingTheOtherBikeConnectsToItAndMakesItCurrent() {
        // The second bike must be in range before confirming, or the app could not connect to it.
        second.inRange();
        NewSelectBikeActivity select = selectBikePage("SN-5002");
        assertEquals("SN-5002", serialOf(page(select)));
        // The toolbar's confirm action makes the bike whose page is in view the current one.
        shadowOf(select).clickMenuItem(R.id.action_confirm);
        BikeJobsSupport.waitFor(second::isConnected);
        // inUse is read as text, so it is compared with the string "true".
        BikeJobsSupport.waitFor(() -> "true".equals(server.bike("SN-5002").get("inUse").getAsString()));
        // The first bike's inUse turning false shows that only one bike is current at a time.
        assertEquals("false", server.bike("SN-5001").get("inUse").getAsString());
    }

    @Test
    public void removingABikeTakesItOffTheAccount() {
        NewSelectBikeActivity select = selectBikePage("SN-5002");
        BikeDetailFragment page = page(select);
        assertEquals("SN-5002", serialOf(page));

        // The remove button lives in the page fragment's own view, not the activity's.
        page.getView().findViewById(R.id.remove_bike_action).performClick();
        confirm(select);
        // Removal detaches the bike from the rider: its record stays on the server with ownerId
        // set to JSON null.
        AppTestSupport.waitFor(() -> server.bike("SN-5002").get("ownerId").isJsonNull());
        AppTestSupport.waitFor(() -> select.getString(R.string.bike_removed_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // The other bike is untouched, still present and still owned by the rider.
        assertEquals("SN-5001", server.bike("SN-5001").get("serialNumber").getAsString());
        assertEquals(userId, server.bike("SN-5001").get("ownerId").getAsString());
    }

    @Test
    public void bikeWithAntitheftOnIsNotRemoved() {
        // Sets the second bike's security state on the server before the page loads, so the app
        // sees its antitheft as on.
        server.setBikeSecurity("SN-5002", true, false, "UNLOCKED", 45.0, 9.0);
        NewSelectBikeActivity select = selectBikePage("SN-5002");
        BikeDetailFragment page = page(select);

        page.getView().findViewById(R.id.remove_bike_action).performClick();
        confirm(select);
        // Instead of removing, the app opens an info dialog, and the bike's owner on the server
        // stays the rider.
        AppTestSupport.waitFor(() -> select.getSupportFragmentManager().findFragmentByTag(ShowInfoDialog.TAG) != null);
        assertEquals(userId, server.bike("SN-5002").get("ownerId").getAsString());
    }

    @Test
    public void changingTheModelSavesTheChosenModelOnTheServer() {
        NewSelectBikeActivity select = selectBikePage("SN-5002");
        // This button opens the model list for the bike in view.
        page(select).getView().findViewById(R.id.change_battery_action).performClick();
        Intent[] next = new Intent[1];
        // Skips started intents without a component, waiting for one that names the activity to
        // launch.
        AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted(select)) != null && next[0].getComponent() != null);
        SelectBikeModelActivity models = AppTestSupport.launch(next[0]);
        RecyclerView list = models.findViewById(R.id.models);
        // Row 1 has to be laid out before its view can be read.
        AppTestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        View trekking = list.findViewHolderForAdapterPosition(1).itemView;
        // The list's second entry is Trekking 28, whose model code E-TREKKING-28 the server should
        // then hold.
        assertEquals("Trekking 28", ((TextView) trekking.findViewById(R.id.bikeModel)).getText().toString());

        trekking.findViewById(R.id.root).performClick();
        // Tapping the row saves the model and closes the list; only SN-5002 changes, and SN-5001
        // keeps E-CITY-28.
        AppTestSupport.waitFor(models::isFinishing);
        assertEquals("E-TREKKING-28", server.bike("SN-5002").get("bikeModel").getAsString());
        assertEquals("E-CITY-28", server.bike("SN-5001").get("bikeModel").getAsString());
    }

    /** Confirms the open OK/cancel dialog. */
    private static void confirm(NewSelectBikeActivity select) {
        // Polls every fragment until a DialogFragment has a shown dialog holding a confirm button,
        // then taps it; the array carries the found view out of the lambda.
        View[] ok = new View[1];
        AppTestSupport.waitFor(() -> {
            for (Fragment f : select.getSupportFragmentManager().getFragments()) {
                if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null) {
                    ok[0] = ((androidx.fragment.app.DialogFragment) f).getDialog().findViewById(R.id.dialog_action_confirm);
                    if (ok[0] != null) {
                        return true;
                    }
                }
            }
            return false;
        });
        ok[0].performClick();
    }

}
