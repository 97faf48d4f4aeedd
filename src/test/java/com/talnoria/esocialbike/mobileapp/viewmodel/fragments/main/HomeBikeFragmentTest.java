/*
 * Tests the connection switch of the home bike tab, with Bluetooth replaced by the StandInGatt and
 * StandInAdapter shadows. setUp stores a rider and a bike with name "ESB_A0B1C2D3E4F5" and serial
 * "SN-1001", and builds the matching bike object. connectAndDisconnect lets the home's own attempt
 * at start fail, brings the bike in range and connects with touch. It then checks that the server
 * learned the bike's boards, and disconnects. BikeJobsSupport.runFor lets a given Duration pass,
 * so timed steps such as the 20 s search or the fetch 7 s after a disconnect happen inside a test.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bike.BikeJobsSupport;
import com.talnoria.esocialbike.mobileapp.bike.StandInAdapter;
import com.talnoria.esocialbike.mobileapp.bike.StandInBike;
import com.talnoria.esocialbike.mobileapp.bike.StandInGatt;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubserver.BackendServer;

/** Connect and disconnect the bike from the home bike tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGatt.class, StandInAdapter.class})
public class HomeBikeFragmentTest {

    private BackendServer server;
    private StandInBike bike;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        String userId = BikeJobsSupport.storedRider(server);
        server.addBike(userId, "SN-1001", "ESB_A0B1C2D3E4F5", "E-CITY-28");
        bike = new StandInBike("ESB_A0B1C2D3E4F5", "SN-1001");
    }

    private static String status(MainPageActivity home) {
        return ((TextView) home.findViewById(R.id.bluetooth_status_description)).getText().toString();
    }

    /** The rider touches the connection switch, as the switch's touch and click listeners see it. */
    private static void touch(CompoundButton button) {
        // Sends only an ACTION_DOWN at x 0, y 0 and no meta state to the switch's touch listener,
        // then clicks; no up event is sent.
        long now = SystemClock.uptimeMillis();
        shadowOf(button).getOnTouchListener().onTouch(button, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.performClick();
    }

    /** The rider connects the bike with the home's switch and, once it is read, disconnects it. */
    private void connectAndDisconnect(MainPageActivity home) {
        CompoundButton connection = home.findViewById(R.id.connection_switch);
        // the home page's own attempt at start finds no bike and ends
        BikeJobsSupport.runFor(Duration.ofSeconds(20));
        // The failed attempt at start leaves the switch off.
        assertFalse(connection.isChecked());

        bike.inRange();
        // The switch must be on screen before it is touched.
        AppTestSupport.assertSeen(connection);
        touch(connection);
        String connected = home.getString(R.string.bt_text_ok);
        // Waits until the bike reports a connection and the status text reads bt_text_ok.
        BikeJobsSupport.waitFor(() -> bike.isConnected() && connected.equals(status(home)));
        assertTrue(connection.isChecked());
        // the server learns which boards answered: tracker 2 stands for battery, motor and tracker, no sensors
        BikeJobsSupport.waitFor(() -> server.bike("SN-1001").get("boardServices").toString().startsWith("[1,1,1,0"));
        // Five seconds pass with the bike connected before the second touch.
        BikeJobsSupport.runFor(Duration.ofSeconds(5));

        touch(connection);
        BikeJobsSupport.waitFor(() -> !bike.isConnected());
        // The disconnect is reported to the server as POST /api/bike/disconnect.
        BikeJobsSupport.waitFor(() -> server.requestLog().contains("POST /api/bike/disconnect"));
    }

    @Test
    public void theSwitchConnectsTheBikeAndDisconnectsIt() {
        StandInBike.phoneBluetoothOn();
        connectAndDisconnect(BikeJobsSupport.startToHome());
        BikeJobsSupport.runFor(Duration.ofSeconds(20));
        // Twenty seconds after the rider's disconnect, the bike must still be disconnected.
        assertFalse("no reconnection after the rider turned it off", bike.isConnected());
    }

    @Test
    public void theStatusFetchedAfterTheDisconnectReachesAClosedHomeHarmlessly() {
        StandInBike.phoneBluetoothOn();
        ActivityController<MainPageActivity> controller = BikeJobsSupport.startToHomeController();
        connectAndDisconnect(controller.get());
        // A one-element array lets the listener lambda record that the status reply came.
        boolean[] answered = new boolean[1];
        // The listener is registered before the home is destroyed and flags any finished request
        // whose URL contains "locationAndStatus".
        VolleyRestHelper.getInstance().getRequestQueue(controller.get()).addRequestFinishedListener(
                request -> answered[0] |= request.getUrl().contains("locationAndStatus"));
        // The home is destroyed before the delayed status fetch fires, so the reply arrives at a
        // closed screen.
        controller.pause().stop().destroy();
        // 7 s after the disconnect the home asks the server for the bike's status
        BikeJobsSupport.runFor(Duration.ofSeconds(8));
        BikeJobsSupport.waitFor(() -> answered[0]);
        // The test passes if the reply finishes and one more second runs without an exception.
        BikeJobsSupport.runFor(Duration.ofSeconds(1));
    }

    @Test
    public void withNoBikeInRangeTheAttemptEndsAndTheSwitchIsOffered() {
        StandInBike.phoneBluetoothOn();
        MainPageActivity home = BikeJobsSupport.startToHome();
        String notConnected = home.getString(R.string.bt_text_ko);
        BikeJobsSupport.waitFor(() -> notConnected.equals(status(home)));
        CompoundButton connection = home.findViewById(R.id.connection_switch);
        assertFalse(connection.isChecked());
        assertTrue(connection.isEnabled());
        // The device has no GATT connections: the attempt never reached the bike, which was out of
        // range.
        assertEquals(0, shadowOf(bike.device()).getBluetoothGatts().size());
    }
}
