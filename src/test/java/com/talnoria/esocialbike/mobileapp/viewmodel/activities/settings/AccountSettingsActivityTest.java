/*
 * Checks the account settings screen that the settings menu's account row opens. Each test logs in
 * the user created in setUp, taps that row, and either follows the started intent into
 * AccountSettingsActivity or, for a demo account, checks that nothing was started. The Twitter
 * test confirms the disconnect dialog and waits for the server profile to change. The Facebook
 * test checks the toast shown when no profile is linked.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.AccountJobsSupport;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** Account settings from the settings' "account" row (demo accounts blocked). */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsActivityTest {

    /**
     * Both fields are recreated in setUp before every test, so each test starts with one fresh
     * user on a fresh server.
     */
    private BackendServer server;
    private String userId;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        AccountJobsSupport.grantPermissions();
        // The first and last names given here make up the "Ann Rider" that the Twitter dialog must
        // show.
        userId = server.addUser("rider@example.com", "secret", "Ann", "Rider");
    }

    /**
     * Logs in and builds the settings menu through its full lifecycle with setup(), then taps the
     * account row. Callers read the activity this tap started, if any, through nextStarted.
     */
    private NewSettingsActivity settings() {
        AccountJobsSupport.login("rider@example.com", "secret");
        NewSettingsActivity settings = Robolectric.buildActivity(NewSettingsActivity.class).setup().get();
        AccountJobsSupport.click(settings.getWindow().getDecorView(), R.id.account_settings);
        return settings;
    }

    @Test
    public void twitterDisconnectTurnsTwitterSharingOff() {
        Intent next = AppTestSupport.nextStarted(settings());
        AccountSettingsActivity account = AppTestSupport.launch(next);
        AccountJobsSupport.click(account.getWindow().getDecorView(), R.id.account_settings_twitter);
        AlertDialog dialog = (AlertDialog) AccountJobsSupport.dialog(account, "TW_SETTINGS_DIALOG");
        assertTrue(AccountJobsSupport.texts(dialog).contains("Ann Rider"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first wait only shows that the key exists, so its value is asserted separately. A
        // profile that gains twitterEnabled set to true still fails.
        AppTestSupport.waitFor(() -> server.profile(userId).has("twitterEnabled"));
        assertFalse(server.profile(userId).get("twitterEnabled").getAsBoolean());
    }

    @Test
    public void facebookWithoutALinkedProfileSaysSo() {
        AccountSettingsActivity account = AppTestSupport.launch(AppTestSupport.nextStarted(settings()));
        AccountJobsSupport.click(account.getWindow().getDecorView(), R.id.account_settings_facebook);
        assertEquals(account.getString(R.string.facebook_no_profile_linked), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void demoAccountIsBlocked() {
        // This is marked before settings() runs, so the login and the account row's tap already
        // see a demo account.
        server.setDemoAccount(userId);
        NewSettingsActivity settings = settings();
        // The blocked account row starts no activity. Instead it shows an ErrorDialog carrying the
        // demo account alert.
        assertNull(AppTestSupport.nextStarted(settings));
        assertTrue(AccountJobsSupport.dialogTexts(settings, ErrorDialog.TAG).contains(settings.getString(R.string.demo_account_alert)));
    }
}
