package com.talnoria.esocialbike.mobileapp.bike;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.model.daos.UserDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/** What the bike tests share: a rider who logged in before, with a bike, landing on the home page. */
public final class BikeJobsSupport {

    public static final String EMAIL = "rider@example.com";

    private BikeJobsSupport() {
    }

    /** Grants what the app asks for at start (location, storage, phone state). */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A rider on the server who logged in on this phone before; returns the user id. */
    public static String storedRider(BackendServer server) {
        String userId = server.addUser(EMAIL, "secret", "Ann", "Rider");
        User stored = new User(userId);
        stored.setEmail(EMAIL);
        stored.setPassword("secret");
        new UserDAO().setLoginInfo(stored, "eb");
        grantPermissions();
        return userId;
    }

    /** Starts the app from its launcher and returns the home page it lands on. */
    public static MainPageActivity startToHome() {
        return startToHomeController().get();
    }

    /** As startToHome, with the home's controller (to close the home as the system does). */
    public static ActivityController<MainPageActivity> startToHomeController() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent[] next = new Intent[1];
        AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted(splash)) != null);
        return Robolectric.buildActivity(MainPageActivity.class, next[0]).setup();
    }

    /**
     * As AppTestSupport.waitFor, with the app's clock running ten times faster than real time:
     * the bike's timers (scan, connection, command chain) take seconds, the server only
     * milliseconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 20 s");
            }
            ShadowLooper.idleMainLooper(Duration.ofMillis(100).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the app's clock for the given time, as fast as possible. */
    public static void runFor(Duration time) {
        for (long ms = 0; ms < time.toMillis(); ms += 100) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** The rider touches a switch, as its touch and click listeners see it. */
    public static void touch(android.widget.CompoundButton button) {
        AppTestSupport.assertSeen(button);
        long now = android.os.SystemClock.uptimeMillis();
        shadowOf(button).getOnTouchListener().onTouch(button,
                android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.performClick();
    }

    /**
     * The home page with the bike connected: the app starts with the bike away (its own attempt
     * at start ends), then the bike comes in range and the rider turns the connection switch on.
     */
    public static MainPageActivity connectedHome(StandInBike bike) {
        StandInBike.phoneBluetoothOn();
        MainPageActivity home = startToHome();
        runFor(Duration.ofSeconds(20));
        bike.inRange();
        touch(home.findViewById(com.talnoria.esocialbike.mobileapp.R.id.connection_switch));
        waitFor(bike::isConnected);
        // the command chain starts two seconds after the link and reads the bike once
        runFor(Duration.ofSeconds(8));
        return home;
    }
}
