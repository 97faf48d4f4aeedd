/*
 * Runs the launcher screen in Robolectric against a stub backend and checks where it leads. A
 * rider stored locally and known to the server reaches the home page with four tabs. With no
 * stored rider, login opens. A refused app version shows the update text and starts nothing, and a
 * stopped server shows the server error. Each test prepares the server before the splash is built,
 * because the checks run as the splash starts.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.daos.UserDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;

/** The launcher's version gate, permissions, auto-login and routing. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private BackendServer server;

    @Before
    public void setUp() {
        // Each test gets a stub server and sets its users, versions or stop on it before building
        // the splash.
        server = AppTestSupport.server();
        // The permissions are granted on the application before any activity exists, so the splash
        // starts with all four already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private Intent startSplash() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // This is a one-element array because a lambda may only capture effectively final locals.
        // The wait condition stores the started intent in it and holds once that intent is
        // non-null.
        Intent[] next = new Intent[1];
        AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted(splash)) != null);
        return next[0];
    }

    @Test
    public void storedUserIsLoggedInAndLandsOnTheFourHomeTabs() {
        // The rider must exist on the server and in the local login store before the splash is
        // built, or the auto-login has nothing to use.
        String userId = server.addUser("rider@example.com", "secret", "Ann", "Rider");
        User stored = new User(userId);
        stored.setEmail("rider@example.com");
        stored.setPassword("secret");
        new UserDAO().setLoginInfo(stored, "eb");

        Intent next = startSplash();
        assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());

        MainPageActivity home = AppTestSupport.launch(next);
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
    }

    @Test
    public void withoutStoredUserTheLoginOpens() {
        assertEquals(NewLoginActivity.class.getName(), startSplash().getComponent().getClassName());
    }

    @Test
    public void refusedVersionAsksForAnUpdate() {
        // Only version 9.9.9 is listed as supported, and the test expects the running app not to
        // match it.
        server.setSupportedVersions("9.9.9");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        String update = splash.getString(R.string.app_needs_update);
        TextView status = splash.findViewById(R.id.update_text_view);
        AppTestSupport.waitFor(() -> update.contentEquals(status.getText()));
        // After the update text appears, no next screen may have been started.
        assertEquals(null, AppTestSupport.nextStarted(splash));
    }

    @Test
    public void withNoServerTheServerErrorShows() {
        // The server is stopped before the splash is built, so the splash's first requests already
        // fail.
        server.stop();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        String error = splash.getString(R.string.alert_server_error);
        TextView status = splash.findViewById(R.id.update_text_view);
        AppTestSupport.waitFor(() -> error.contentEquals(status.getText()));
        assertNotNull(status);
    }
}
