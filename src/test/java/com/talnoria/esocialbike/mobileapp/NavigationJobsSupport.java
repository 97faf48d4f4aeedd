package com.talnoria.esocialbike.mobileapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.model.daos.UserDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes.RouteDetailActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeNavigationFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.BackendServer;

/** What the navigation, recording and routes tests share: a signed-in home, GPS fixes, list rows, started screens. */
public final class NavigationJobsSupport {

    private NavigationJobsSupport() {
    }

    /** Grants what the map screens ask for. */
    public static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Stores the login of a rider with one bike as a past session would and lets the launcher sign
     * in; the rider is rider@example.com.
     */
    public static MainPageActivity signedInHome(BackendServer server) {
        return signedInHomeController(server).get();
    }

    /** The same signed-in home, with its life cycle. */
    public static ActivityController<MainPageActivity> signedInHomeController(BackendServer server) {
        String userId = server.addUser("rider@example.com", "secret", "Ann", "Rider");
        server.addBike(userId, "SN-0001", "ESB-0001", "E-CITY-28");
        User stored = new User(userId);
        stored.setEmail("rider@example.com");
        stored.setPassword("secret");
        new UserDAO().setLoginInfo(stored, "eb");
        return com.talnoria.esocialbike.mobileapp.bike.BikeJobsSupport.startToHomeController();
    }

    /** The home's map page, shown. */
    public static HomeNavigationFragment mapPage(MainPageActivity home) {
        for (Fragment f : home.getTabAdapter().getData()) {
            if (f instanceof HomeNavigationFragment) {
                com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeJobsSupport.showTab(home, home.getTabAdapter().getItemPosition(f));
                AppTestSupport.waitFor(() -> f.getView() != null);
                return (HomeNavigationFragment) f;
            }
        }
        throw new AssertionError("no map page");
    }

    /** Taps the route of that title in a routes list and opens the details the app starts. */
    public static RouteDetailActivity openRoute(Activity routes, String title) {
        RecyclerView list = routes.findViewById(R.id.routesList);
        AppTestSupport.waitFor(() -> row(list, title) != null);
        row(list, title).performClick();
        return AppTestSupport.launch(started(routes, RouteDetailActivity.class));
    }

    /** The row of the list, as laid out on the screen, that shows the text (null when none shows it). */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            if (texts.contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The next app screen the activity started, or null; intents without a screen (system requests) are passed over. */
    public static Intent nextScreen(Activity activity) {
        for (Intent next = AppTestSupport.nextStarted(activity); next != null; next = AppTestSupport.nextStarted(activity)) {
            if (next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }

    /** Waits for the activity to start the screen, passing over other intents it starts. */
    public static Intent started(Activity activity, Class<?> screen) {
        Intent[] found = new Intent[1];
        AppTestSupport.waitFor(() -> {
            for (Intent next = AppTestSupport.nextStarted(activity); next != null; next = AppTestSupport.nextStarted(activity)) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** A GPS fix of a rider at 18 km/h at the position, a second after the previous one, as the device's receiver gives it. */
    public static void fix(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Application app = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setSpeed(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }
}
