package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.model.daos.UserDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.BackendServer;

/** What the home-screen tests share: a rider with a plus bike, the home opened as the app opens it. */
public final class HomeJobsSupport {

    public static final String EMAIL = "rider@example.com";
    public static final String BT_NAME = "ESB_A0B1C2D3E4F5";

    private HomeJobsSupport() {
    }

    /**
     * The replacement backend, emptied, with the phone's Bluetooth layer as a new process finds it
     * (its static state would otherwise carry a bike connected in an earlier test).
     */
    public static BackendServer server() {
        BackendServer server = AppTestSupport.server();
        com.talnoria.esocialbike.mobileapp.bike.StandInBike.newProcessBluetooth();
        return server;
    }

    /** A rider with one plus (tracked) bike, registered as the add-bike wizard registers it; returns the user id. */
    public static String riderWithPlusBike(BackendServer server) {
        String userId = server.addUser(EMAIL, "secret", "Ann", "Rider");
        String bikeId = server.addBike(userId, "SN0001", BT_NAME, "E-CITY-28");
        post("/api/bike/insert", "{\"userId\":\"" + userId + "\",\"bikeId\":\"" + bikeId + "\",\"isPlus\":true}");
        return userId;
    }

    /** The stored rider logs in through the launcher, which opens the home; the home is returned shown. */
    public static MainPageActivity openHome(String userId) {
        return openHome(userId, EMAIL);
    }

    /** As openHome(userId), for another stored account. */
    public static MainPageActivity openHome(String userId, String email) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        User stored = new User(userId);
        stored.setEmail(email);
        stored.setPassword("secret");
        new UserDAO().setLoginInfo(stored, "eb");
        return com.talnoria.esocialbike.mobileapp.bike.BikeJobsSupport.startToHome();
    }

    /** The phone's own GPS fix (what the fused provider stand-in hands on). */
    public static void deviceAt(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
    }

    /**
     * Opens the home with the phone's Bluetooth on, lets the home's own connection attempt at start
     * end, then brings the bike in range and connects it with the bike tab's connection switch.
     * An attempt at start that finds no bike ends with the "bike not found" dialog and the switch
     * off and disabled (connection error) until the rider answers: the rider cancels it.
     */
    public static MainPageActivity openHomeConnectedTo(com.talnoria.esocialbike.mobileapp.bike.StandInBike bike, String userId) {
        com.talnoria.esocialbike.mobileapp.bike.StandInBike.phoneBluetoothOn();
        MainPageActivity home = openHome(userId);
        android.widget.CompoundButton connection = home.findViewById(com.talnoria.esocialbike.mobileapp.R.id.connection_switch);
        com.talnoria.esocialbike.mobileapp.bike.BikeJobsSupport.runFor(java.time.Duration.ofSeconds(20));
        com.talnoria.esocialbike.mobileapp.bike.BikeJobsSupport.waitFor(() -> !com.talnoria.esocialbike.mobileapp.model.businesslogic
                .BikeConnectionLogic.getInstance().isConnectionInProgress());
        androidx.fragment.app.DialogFragment notFound = (androidx.fragment.app.DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("BIKE_CONNECTION_ERROR_DIALOG");
        if (notFound != null && notFound.getDialog() != null) {
            ((androidx.appcompat.app.AlertDialog) notFound.getDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        com.talnoria.esocialbike.mobileapp.bike.BikeJobsSupport.waitFor(() -> !connection.isChecked() && connection.isEnabled());
        bike.inRange();
        tap(connection);
        android.widget.TextView link = home.findViewById(com.talnoria.esocialbike.mobileapp.R.id.bluetooth_status_description);
        String connected = home.getString(com.talnoria.esocialbike.mobileapp.R.string.bt_text_ok);
        com.talnoria.esocialbike.mobileapp.bike.BikeJobsSupport.waitFor(() -> bike.isConnected() && connected.contentEquals(link.getText()));
        // the first round of readings is over (the last asks for the firmware update state)
        com.talnoria.esocialbike.mobileapp.bike.BikeJobsSupport.waitFor(() -> received(bike, 0x01, 0x01, 0x84));
        com.talnoria.esocialbike.mobileapp.bike.BikeJobsSupport.runFor(java.time.Duration.ofSeconds(2));
        return home;
    }

    /** Whether the bike got this message from the app (BCP payload, app type byte first). */
    public static boolean received(com.talnoria.esocialbike.mobileapp.bike.StandInBike bike, int... message) {
        byte[] expected = new byte[message.length];
        for (int i = 0; i < message.length; i++) {
            expected[i] = (byte) message[i];
        }
        synchronized (bike.received) {
            for (byte[] got : bike.received) {
                if (java.util.Arrays.equals(got, expected)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The rider taps the home's tab at that position (0 bike, 1 cockpit, 2 map, 3 social). */
    public static void showTab(MainPageActivity home, int position) {
        View tab = ((com.google.android.material.tabs.TabLayout) home.findViewById(com.talnoria.esocialbike.mobileapp.R.id.tabs))
                .getTabAt(position).view;
        AppTestSupport.tap(tab);
        // the pager slides to the page, a step each frame it draws
        AppTestSupport.waitFor(() -> {
            home.getViewPager().computeScroll();
            return home.getViewPager().getCurrentItem() == position
                    && home.getViewPager().getScrollX() == position * home.getViewPager().getWidth();
        });
    }

    /** A finger on the switch, then the tap that flips it. */
    public static void tap(View view) {
        AppTestSupport.assertSeen(view);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.performClick();
    }

    /** The message of the app's error dialog on the screen, or null. */
    public static String errorMessage(androidx.fragment.app.FragmentActivity screen) {
        androidx.fragment.app.DialogFragment shown = (androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog.TAG);
        android.app.Dialog dialog = shown == null ? null : shown.getDialog();
        android.widget.TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** A call to the server as another phone of the rider would make it. */
    public static void post(String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BackendServer.URL + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 200) {
                throw new AssertionError(path + " answered " + c.getResponseCode());
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
