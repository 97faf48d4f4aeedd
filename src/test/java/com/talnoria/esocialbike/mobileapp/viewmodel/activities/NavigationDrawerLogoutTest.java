/*
 * Checks logging out from the drawer. setUp adds and logs in a rider, builds the settings screen
 * and picks the logout item, which leaves a confirmation dialog tagged LOGOUT_DIALOG. Each test
 * presses one button of that dialog. The positive button is expected to clear the stored user and
 * the singleton and start the login screen with FLAG_ACTIVITY_CLEAR_TASK, where back moves the
 * task to the back. The negative button is expected to leave the session in place and start
 * nothing.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.daos.UserDAO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.AccountJobsSupport;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewLoginActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Logging out from the drawer; back on the login screen then leaves the app. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerLogoutTest {

    private NewSettingsActivity screen;

    @Before
    public void setUp() {
        AppTestSupport.server().addUser("rider@example.com", "secret", "Ann", "Rider");
        AccountJobsSupport.grantPermissions();
        AccountJobsSupport.login("rider@example.com", "secret");
        screen = Robolectric.buildActivity(NewSettingsActivity.class).setup().get();
        NavigationView drawer = screen.findViewById(R.id.navigation_view);
        // performIdentifierAction runs the item's action just as a tap on it would.
        drawer.getMenu().performIdentifierAction(R.id.navigation_drawer_item_logout, 0);
    }

    private AlertDialog confirmation() {
        // Finds the dialog by tag and checks its message first, so both tests fail early if a
        // different dialog is showing.
        AlertDialog dialog = (AlertDialog) AccountJobsSupport.dialog(screen, "LOGOUT_DIALOG");
        assertTrue(AccountJobsSupport.texts(dialog).contains(screen.getString(R.string.drawer_logout_confirm_message)));
        return dialog;
    }

    @Test
    public void confirmedLogoutForgetsTheUserAndShowsTheLogin() {
        assertTrue(new UserDAO().isLoggedUser());
        confirmation().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AccountJobsSupport.idle();
        Intent next = AppTestSupport.nextStarted(screen);
        assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
        // The clear-task bit is tested with a mask because other flags may be set along with it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(new UserDAO().isLoggedUser());
        assertNull(UserSingleton.get().getUser());

        NewLoginActivity login = AppTestSupport.launch(next);
        login.onBackPressed();
        // Back on the login screen moves the task to the back instead of returning to the
        // settings.
        assertTrue(org.robolectric.Shadows.shadowOf(login).isTaskMovedToBack());
    }

    @Test
    public void canceledLogoutKeepsTheSession() {
        confirmation().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AccountJobsSupport.idle();
        assertNull(AppTestSupport.nextStarted(screen));
        assertTrue(new UserDAO().isLoggedUser());
        // The name given to the user in setUp is still held by the singleton.
        assertEquals("Ann", UserSingleton.get().getUser().getName());
    }
}
