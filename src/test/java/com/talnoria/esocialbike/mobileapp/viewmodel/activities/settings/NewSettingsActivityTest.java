/*
 * Checks the settings menu's rows: each shows only its section's title, opens the matching
 * activity, and is hidden when the rider lacks the bike it needs. shows compares a row's texts
 * with one title, and opens adds a tap and returns the class name of the activity started. The
 * security row is handled on its own lines because its intent must also carry the server's
 * settings. The lock row, with no bike connected, must show an error and start nothing.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bike.StandInBike;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.model.dto.security.SecuritySettingsResponse;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.AppInfoActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashDetectionSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stubserver.BackendServer;

/** The settings menu opens each of its sections; rows that need a (plus) bike hide without one. */
@RunWith(RobolectricTestRunner.class)
public class NewSettingsActivityTest {

    /**
     * Each call launches a new menu, so the second test sees the user who logged in last.
     */
    private NewSettingsActivity open() {
        return AppTestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), NewSettingsActivity.class));
    }

    /** A row shows the title of the section it opens, and that alone. */
    private static void shows(NewSettingsActivity settings, int row, int title) {
        // A row with any extra text, or with none, fails this, because the whole list of texts
        // must equal the single title.
        assertEquals(Collections.singletonList(settings.getString(title)), AppTestSupport.texts(settings.findViewById(row)));
    }

    private String opens(NewSettingsActivity settings, int row, int title) {
        shows(settings, row, title);
        settings.findViewById(row).performClick();
        Intent[] next = new Intent[1];
        // The started intent is captured inside the wait condition, which keeps polling until the
        // tap's intent is there.
        AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted(settings)) != null);
        return next[0].getComponent().getClassName();
    }

    @Test
    public void eachRowOpensItsSection() {
        BackendServer server = AppTestSupport.server();
        SettingsJobsSupport.loginWithBike(server, "rider@example.com", true);
        NewSettingsActivity settings = open();
        // Rows are checked only after the personal page has been stored, since their visibility
        // depends on the loaded account.
        AppTestSupport.waitFor(() -> SharedPreferenceManager.get().getBoolean("PERSONAL_PAGE_OBTAINED", false));

        shows(settings, R.id.security_setting, R.string.security_toolbar_title);
        settings.findViewById(R.id.security_setting).performClick();
        Intent[] security = new Intent[1];
        AppTestSupport.waitFor(() -> (security[0] = AppTestSupport.nextStarted(settings)) != null);
        assertEquals(NewSecuritySettingsActivity.class.getName(), security[0].getComponent().getClassName());
        assertNotNull((SecuritySettingsResponse) security[0].getSerializableExtra("GET_SETTINGS_RESPONSE"));

        assertEquals(PushNotificationsActivity.class.getName(), opens(settings, R.id.push_setting, R.string.PushNotificationsActivity));
        assertEquals(AppInfoActivity.class.getName(), opens(settings, R.id.privacy_policy, R.string.app_info));
        assertEquals(CrashDetectionSettingsActivity.class.getName(), opens(settings, R.id.crash_detection, R.string.keep_me_safe));
        assertEquals(AccountSettingsActivity.class.getName(), opens(settings, R.id.account_settings, R.string.account_settings_title));
        assertEquals(BikeSettingsActivity.class.getName(), opens(settings, R.id.bike_settings, R.string.bike_settings_title));

        // This resets the Bluetooth state so that the lock row, with no bike connected, shows an
        // ErrorDialog and starts no activity.
        StandInBike.newProcessBluetooth(); // no bike connected (whatever an earlier test left)
        shows(settings, R.id.lock_setting_layout, R.string.settings_lock_mode);
        settings.findViewById(R.id.lock_setting_layout).performClick();
        AppTestSupport.waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag(ErrorDialog.TAG) != null);
        assertNull(AppTestSupport.nextStarted(settings));
    }

    @Test
    public void withoutAPlusBikeSecurityHidesAndWithoutABikeTheBikeRowsHide() {
        BackendServer server = AppTestSupport.server();
        // With plus false the bike exists but is not a plus bike: security hides while crash
        // detection stays.
        SettingsJobsSupport.loginWithBike(server, "rider@example.com", false);
        NewSettingsActivity settings = open();
        assertEquals(View.GONE, settings.findViewById(R.id.security_setting).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.crash_detection).getVisibility());

        // This second rider is added without a bike, so all four bike-dependent rows must be gone.
        // The row's resource name labels any failure.
        SettingsJobsSupport.login(server, "walker@example.com");
        settings = open();
        for (int row : new int[]{R.id.security_setting, R.id.push_setting, R.id.crash_detection, R.id.bike_settings}) {
            assertEquals(settings.getResources().getResourceEntryName(row), View.GONE, settings.findViewById(row).getVisibility());
        }
        // The account row stays visible even without a bike.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.account_settings).getVisibility());
    }
}
