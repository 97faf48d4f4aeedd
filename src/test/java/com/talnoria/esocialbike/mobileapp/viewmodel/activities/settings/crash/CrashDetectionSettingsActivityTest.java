/*
 * Covers the crash detection settings screen and its alert message editor against the backend
 * server, reading the saved values from the profile's esbParam.crash object. The first test turns
 * detection on, picks a countdown of 45 in the dialog and saves a custom message. It checks each
 * change on the server and on screen. The second test checks that a blank message is refused with
 * a toast while the editor stays open. It also checks that with the server stopped, the switch
 * falls back to off with a server error toast.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.SettingsJobsSupport;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.CountdownTimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** Crash detection switched on, its countdown chosen and a custom alert message saved. */
@RunWith(RobolectricTestRunner.class)
public class CrashDetectionSettingsActivityTest {

    /**
     * Reads the crash section of the stored profile again on each call, so a polling lambda always
     * sees the latest saved values.
     */
    private static JsonObject crash(BackendServer server, String userId) {
        return server.profile(userId).getAsJsonObject("esbParam").getAsJsonObject("crash");
    }

    @Test
    public void crashDetectionOnCountdownAndMessage() {
        BackendServer server = AppTestSupport.server();
        String userId = SettingsJobsSupport.loginWithBike(server, "rider@example.com", false);
        NewSettingsActivity settings = AppTestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), NewSettingsActivity.class));
        settings.findViewById(R.id.crash_detection).performClick();
        CrashDetectionSettingsActivity screen = AppTestSupport.launch(AppTestSupport.nextStarted(settings));

        CompoundButton enabled = screen.findViewById(R.id.crash_settings_enabled);
        enabled.performClick();
        // The saved server value is awaited first, so the switch check that follows reflects a
        // stored state and not just the click.
        AppTestSupport.waitFor(() -> crash(server, userId).get("crashEnabled").getAsBoolean());
        assertTrue(enabled.isChecked());

        screen.findViewById(R.id.crash_settings_countdown_row).performClick();
        AppTestSupport.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(CountdownTimePickerDialog.TAG) != null);
        AlertDialog dialog = (AlertDialog) ((CountdownTimePickerDialog) screen.getSupportFragmentManager()
                .findFragmentByTag(CountdownTimePickerDialog.TAG)).getDialog();
        NumberPicker picker = dialog.findViewById(R.id.numberPicker1);
        // NumberPicker.setValue does not notify the listener, so the change callback is invoked by
        // hand with old value 30 and new value 45. Without it, the dialog would confirm the value
        // it already held.
        picker.setValue(45);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 30, 45);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> crash(server, userId).get("countdown").getAsInt() == 45);
        // The row text is checked only after the server holds 45, so the screen must show the
        // saved value.
        AppTestSupport.waitFor(() -> ((TextView) screen.findViewById(R.id.crash_settings_countdown_value)).getText().toString().contains("45"));

        screen.findViewById(R.id.crash_settings_message_row).performClick();
        CrashDetectionEditAlertMessageActivity edit = AppTestSupport.launch(AppTestSupport.nextStarted(screen));
        ((EditText) edit.findViewById(R.id.crash_alert_message_text)).setText("Call me, I fell near the lake");
        shadowOf(edit).clickMenuItem(R.id.action_confirm);
        AppTestSupport.waitFor(edit::isFinishing);
        assertEquals("Call me, I fell near the lake", crash(server, userId).get("customCrashMsg").getAsString());
        // Saving the message must leave crashEnabled as it was set at the start of the test.
        assertTrue(crash(server, userId).get("crashEnabled").getAsBoolean());
    }

    @Test
    public void anEmptyMessageIsRefusedAndAFailedSaveShowsTheStoredState() {
        BackendServer server = AppTestSupport.server();
        SettingsJobsSupport.loginWithBike(server, "rider@example.com", false);
        CrashDetectionEditAlertMessageActivity edit = AppTestSupport.launch(
                new Intent(RuntimeEnvironment.getApplication(), CrashDetectionEditAlertMessageActivity.class));
        ((EditText) edit.findViewById(R.id.crash_alert_message_text)).setText("   ");
        shadowOf(edit).clickMenuItem(R.id.action_confirm);
        assertEquals(edit.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        // Nothing is saved: the empty field toast shows and the editor does not finish.
        assertFalse(edit.isFinishing());

        CrashDetectionSettingsActivity screen = AppTestSupport.launch(
                new Intent(RuntimeEnvironment.getApplication(), CrashDetectionSettingsActivity.class));
        // The server is stopped after the screen opened, so the toggle's save request fails.
        server.stop();
        CompoundButton enabled = screen.findViewById(R.id.crash_settings_enabled);
        enabled.performClick();
        // After the failed request, the switch returns to unchecked, its state before the click.
        AppTestSupport.waitFor(() -> !enabled.isChecked());
        assertEquals(screen.getString(R.string.alert_server_error), ShadowToast.getTextOfLatestToast());
    }
}
