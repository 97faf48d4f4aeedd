/*
 * Drives the crash countdown dialog from a StandInBike whose tracker reports a crash alarm. The
 * BackendServer holds the rider's crash setting and the bike's crash status. setUp turns crash
 * detection on with 30, which the tests treat as a 30-second countdown. crash() connects the home
 * and raises the alarm, and shownCrash() waits for the dialog and for START_CRASH_ENABLED on the
 * server. Each test then lets time run or cancels, and reads the status back from the server.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bike.BikeJobsSupport;
import com.talnoria.esocialbike.mobileapp.bike.StandInAdapter;
import com.talnoria.esocialbike.mobileapp.bike.StandInBike;
import com.talnoria.esocialbike.mobileapp.bike.StandInGatt;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT.TYPE_ESBVAR;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.KeepMeSafeActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.TimeZone;

import stubserver.BackendServer;

/**
 * A crash reported by the bike is counted down and, left to run, alerts the contacts and calls
 * the emergency number on the speaker; cancelled, the bike's crash is reset and the server told,
 * on a tracker 2 bike (BCP command) and on a bike with the first tracker (status characteristic).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGatt.class, StandInAdapter.class})
public class CrashDetectedDialogTest {

    private BackendServer server;
    private StandInBike bike;
    private MainPageActivity home;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        String userId = BikeJobsSupport.storedRider(server);
        server.addBike(userId, "SN-5701", "ESB_A0B1C2D3E557", "E-CITY-28");
        server.setCrashDetection(userId, true, 30);
        bike = new StandInBike("ESB_A0B1C2D3E557", "SN-5701");
    }

    private String crashStatus() {
        // A JSON null status maps to null, so a wait that compares against a string passes only on
        // a real status.
        return server.bike("SN-5701").get("crashStatus").isJsonNull() ? null
                : server.bike("SN-5701").get("crashStatus").getAsString();
    }

    private Fragment crash() {
        home = BikeJobsSupport.connectedHome(bike);
        // The alarm is raised after the link is up, so the dialog comes from the reported tracker
        // events and not from the first read.
        bike.alarmOn = true;
        bike.alarmSource = TYPE_ESBVAR.ALARM_SOURCE_TE.ALARM_SOURCE_CRASH;
        bike.reportTrackerEvents();
        return shownCrash();
    }

    private Fragment shownCrash() {
        BikeJobsSupport.waitFor(() -> home.getFragmentManager().findFragmentByTag(CrashDetectedDialog.TAG) != null);
        // Both the dialog and the server's START_CRASH_ENABLED are awaited, so every test starts
        // its countdown with the server already told.
        BikeJobsSupport.waitFor(() -> "START_CRASH_ENABLED".equals(crashStatus()));
        return home.getFragmentManager().findFragmentByTag(CrashDetectedDialog.TAG);
    }

    @Test
    public void leftToRunItAlertsTheContactsAndCallsOnTheSpeaker() {
        crash();
        // 31 seconds passes the 30-second countdown by one, so the dialog has run out and
        // KeepMeSafeActivity must be started.
        BikeJobsSupport.runFor(Duration.ofSeconds(31));
        Intent[] next = new Intent[1];
        BikeJobsSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted(home)) != null
                && next[0].getComponent().getClassName().equals(KeepMeSafeActivity.class.getName()));
        BikeJobsSupport.waitFor(() -> "CONFIRM_CRASH".equals(crashStatus()));

        // CALL_PHONE is granted before the screen launches, since the call is expected as soon as
        // the screen is up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        KeepMeSafeActivity safe = AppTestSupport.launch(next[0]);
        Intent[] call = new Intent[1];
        BikeJobsSupport.waitFor(() -> (call[0] = AppTestSupport.nextStarted(safe)) != null
                && Intent.ACTION_CALL.equals(call[0].getAction()));
        assertEquals("tel:112", call[0].getData().toString());
        assertTrue(AppTestSupport.texts(safe).contains(safe.getString(R.string.message_sent)));

        // The speakerphone is checked only after the telephony shadow reports the call as
        // off-hook.
        shadowOf((TelephonyManager) safe.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(((AudioManager) safe.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
    }

    @Test
    public void cancelledInTheCountdownTheBikeIsResetAndTheServerTold() {
        // the bike is still in its crash alarm when the app links to it: the first read shows it
        bike.alarmOn = true;
        bike.alarmSource = TYPE_ESBVAR.ALARM_SOURCE_TE.ALARM_SOURCE_CRASH;
        home = BikeJobsSupport.connectedHome(bike);
        Fragment dialog = shownCrash();
        TextView timer = dialog.getView().findViewById(R.id.timer);
        // The first timer text is kept so that, 5 seconds later, a changed text proves the
        // countdown moves.
        String shown = timer.getText().toString();
        BikeJobsSupport.runFor(Duration.ofSeconds(5));
        assertNotEquals(shown, timer.getText().toString());

        AppTestSupport.assertSeen(timer);
        AppTestSupport.tap(dialog.getView().findViewById(R.id.cancel_crash));
        BikeJobsSupport.waitFor(() -> "RESET_CRASH".equals(crashStatus()));
        assertFalse(bike.alarmOn);
        assertNull(home.getFragmentManager().findFragmentByTag(CrashDetectedDialog.TAG));
        // A further 30 seconds covers the whole countdown again: the status must stay RESET_CRASH,
        // and no KeepMeSafeActivity may be queued.
        BikeJobsSupport.runFor(Duration.ofSeconds(30));
        assertEquals("RESET_CRASH", crashStatus());
        for (Intent next; (next = AppTestSupport.nextStarted(home)) != null; ) {
            assertNotEquals(KeepMeSafeActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void theCountdownShowsTheRemainingTimeInAZoneWithAHalfHourOffset() {
        TimeZone zone = TimeZone.getDefault();
        // Asia/Kolkata is UTC+5:30. After 5 seconds of a 30-second countdown the regex accepts
        // only 00:20 to 00:30, so a half-hour zone offset appearing in the minutes would fail.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            TextView timer = crash().getView().findViewById(R.id.timer);
            BikeJobsSupport.runFor(Duration.ofSeconds(5));
            AppTestSupport.assertSeen(timer);
            String shown = timer.getText().toString();
            assertTrue(shown, shown.matches("00:(2[0-9]|30)"));
        } finally {
            // The default zone is JVM-wide, so it is restored even when the assertion fails, which
            // keeps later tests in their own zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void cancelledOnABikeWithTheFirstTrackerItsCrashIsReset() {
        // Only the tracker kind changes; the crash and the cancel run as in the tests above.
        bike.legacyTracker = true;
        crash().getView().findViewById(R.id.cancel_crash).performClick();
        BikeJobsSupport.waitFor(() -> "RESET_CRASH".equals(crashStatus()));
        assertFalse(bike.alarmOn);
    }
}
