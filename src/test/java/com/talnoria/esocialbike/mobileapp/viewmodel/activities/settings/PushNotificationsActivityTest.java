/*
 * Checks that push preferences shown in the screen come from the server and that changes are saved
 * there. openFromSettings launches a new settings menu, waits for the personal page and follows
 * the push row's intent. The first test turns warranty warnings off, waits for the server, then
 * reopens the screen and expects the saved state. The second test stops the server before a change
 * and expects the server error toast.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** Push preferences (social messages, warranty warnings) from the settings, kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsActivityTest {

    /**
     * Each call launches a new settings menu and waits for PERSONAL_PAGE_OBTAINED before tapping
     * the push row, so the row is shown.
     */
    private PushNotificationsActivity openFromSettings() {
        NewSettingsActivity settings = AppTestSupport.launch(
                new Intent(RuntimeEnvironment.getApplication(), NewSettingsActivity.class));
        AppTestSupport.waitFor(() -> SharedPreferenceManager.get().getBoolean("PERSONAL_PAGE_OBTAINED", false));
        settings.findViewById(R.id.push_setting).performClick();
        return AppTestSupport.launch(AppTestSupport.nextStarted(settings));
    }

    @Test
    public void turningWarrantyWarningsOffIsKept() {
        BackendServer server = AppTestSupport.server();
        SettingsJobsSupport.loginWithBike(server, "rider@example.com", false);
        PushNotificationsActivity push = openFromSettings();
        // The warranty switch is read only after the settings request has been made, so being
        // checked reflects the server's answer.
        AppTestSupport.waitFor(() -> server.requestLog().contains("GET /api/push/settings/get"));
        CompoundButton warranty = push.findViewById(R.id.warranty_warnings_id);
        AppTestSupport.waitFor(warranty::isChecked);

        warranty.performClick();
        String userId = server.userId("rider@example.com");
        // The server's allowWarranty flag, not the switch, proves the change was saved.
        AppTestSupport.waitFor(() -> !server.pushSettings(userId).get("allowWarranty").getAsBoolean());

        PushNotificationsActivity again = openFromSettings();
        CompoundButton messages = again.findViewById(R.id.new_mess_id);
        // both switches take the server's answer together
        AppTestSupport.waitFor(messages::isChecked);
        assertFalse(((CompoundButton) again.findViewById(R.id.warranty_warnings_id)).isChecked());
    }

    @Test
    public void settingSavedWithTheServerDownShowsTheServerError() {
        BackendServer server = AppTestSupport.server();
        SettingsJobsSupport.loginWithBike(server, "rider@example.com", false);
        PushNotificationsActivity push = openFromSettings();
        CompoundButton warranty = push.findViewById(R.id.warranty_warnings_id);
        AppTestSupport.waitFor(warranty::isChecked);

        // With the server stopped, the save request fails and must end in the alert_server_error
        // toast.
        server.stop();
        warranty.performClick();
        String error = push.getString(R.string.alert_server_error);
        AppTestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
    }
}
