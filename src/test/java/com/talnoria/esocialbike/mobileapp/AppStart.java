package com.talnoria.esocialbike.mobileapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.talnoria.esocialbike.mobileapp.model.daos.UserDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;

/**
 * The program's start (README): the launcher from the manifest, run in Robolectric against the
 * replacement backend. A rider who logged in before is stored on the phone; the permissions asked
 * for are granted. Prints each screen the app reaches and the text on it. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        BackendServer server = AppTestSupport.server();
        String userId = server.addUser("rider@example.com", "secret", "Ann", "Rider");
        User rider = new User(userId);
        rider.setEmail("rider@example.com");
        rider.setPassword("secret");
        new UserDAO().setLoginInfo(rider, "eb");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);

        Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        for (int hop = 0; hop < 4 && screen != null; hop++) {
            Activity current = screen;
            Intent[] next = new Intent[1];
            try {
                AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted(current)) != null);
            } catch (AssertionError stays) {
                next[0] = null;
            }
            System.out.println("SCREEN " + current.getClass().getSimpleName() + ": " + AppTestSupport.texts(current));
            if (next[0] != null && next[0].getComponent() == null) {
                System.out.println("ASKS the system: " + next[0].getAction());
            }
            screen = next[0] == null || next[0].getComponent() == null ? null : AppTestSupport.launch(next[0]);
        }
    }
}
