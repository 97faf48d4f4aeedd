/*
 * Drives the app-info screen through Robolectric, with StandInGatt and StandInAdapter as the
 * shadows for every test in the class. The first test reaches the screen from the settings of a
 * rider set up by SettingsJobsSupport.loginWithBike. It checks the version text and each row's
 * title, follows the FAQ and contacts rows, and expects five logo taps to give the not-connected
 * toast. The second test connects a StandInBike, opens the developer dialog with the same five
 * taps and clicks soft reset. sentSoftReset then scans the payloads the bike received until that
 * command shows up.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bike.BikeJobsSupport;
import com.talnoria.esocialbike.mobileapp.bike.StandInAdapter;
import com.talnoria.esocialbike.mobileapp.bike.StandInBike;
import com.talnoria.esocialbike.mobileapp.bike.StandInGatt;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_ACTION;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.TYPE_BLE_ESB;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT.TYPE_ESBVAR;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.SettingsJobsSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import stubserver.BackendServer;

/** App information from the settings: version, FAQ, contacts page, developer commands. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGatt.class, StandInAdapter.class})
public class AppInfoActivityTest {

    @Test
    public void versionFaqContactsAndTheDeveloperTaps() {
        SettingsJobsSupport.loginWithBike(AppTestSupport.server(), "rider@example.com", false);
        NewSettingsActivity settings = AppTestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), NewSettingsActivity.class));
        // The privacy_policy row of the settings starts the info screen; nextStarted takes that
        // intent and launch builds the activity from it.
        settings.findViewById(R.id.privacy_policy).performClick();
        AppInfoActivity info = AppTestSupport.launch(AppTestSupport.nextStarted(settings));
        assertTrue(AppTestSupport.texts(info).contains("Version 1.5.1"));
        // Each pair is a row view id and the string that must be its only text. The ids and titles
        // do not match by name: privacy_policy carries the terms title and contacts carries the
        // impressum title.
        int[][] rowTitles = {{R.id.privacy_policy, R.string.terms_and_conditions}, {R.id.contacts, R.string.impressum_title},
                {R.id.faq, R.string.app_info_faq}, {R.id.tutorial, R.string.tutorial}};
        for (int[] row : rowTitles) {
            assertEquals(Collections.singletonList(info.getString(row[1])), AppTestSupport.texts(info.findViewById(row[0])));
        }

        // FAQ leaves the app: the started intent is an ACTION_VIEW on an http URL, not an in-app
        // screen.
        info.findViewById(R.id.faq).performClick();
        Intent faq = AppTestSupport.nextStarted(info);
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertTrue(faq.getData().toString().startsWith("http"));

        info.findViewById(R.id.contacts).performClick();
        ContactsActivity contacts = AppTestSupport.launch(AppTestSupport.nextStarted(info));
        // Contacts is an activity whose WebView loads a web page; the shadow reports the last URL
        // handed to it.
        assertTrue(shadowOf((WebView) contacts.findViewById(R.id.contacts_text)).getLastLoadedUrl().startsWith("http"));

        // Five logo taps are the developer gesture. In this setup the test expects only the
        // not-connected toast and no started activity, so nextStarted returns null.
        for (int tap = 0; tap < 5; tap++) {
            info.findViewById(R.id.app_info_fragment_logo).performClick();
        }
        assertEquals(info.getString(R.string.app_info_developer_not_connected), ShadowToast.getTextOfLatestToast());
        assertNull(AppTestSupport.nextStarted(info));
    }

    /** Whether the app sent the bike a soft reset action. */
    private static boolean sentSoftReset(StandInBike bike) {
        // Iterates under the list's own lock, so a payload added concurrently cannot disturb the
        // scan.
        synchronized (bike.received) {
            for (byte[] payload : bike.received) {
                // The length guard keeps payload[1] in range. Byte 0 must be 0, and byte 1 must be
                // the app-action packet type; & 0xFF turns the signed byte into 0..255 before
                // comparing it with getValue.
                if (payload.length > 1 && payload[0] == 0
                        && (payload[1] & 0xFF) == TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_ACTION.getValue()) {
                    ESB_BLE_APP_ACTION action = new ESB_BLE_APP_ACTION();
                    try {
                        // Parses the bytes that follow the type byte,
                        // UINT32_ESB_BLE_APP_ACTION_SIZE of them. For a size N that is indices 1
                        // through N; copyOfRange pads with zeros if the payload is shorter.
                        action.Deserialize(Arrays.copyOfRange(payload, 1,
                                1 + (int) ESB_BLE_APP_ACTION.UINT32_ESB_BLE_APP_ACTION_SIZE.getValue()));
                    } catch (Exception e) {
                        // A payload that fails to parse fails the test instead of reading as "not
                        // sent".
                        throw new AssertionError(e);
                    }
                    if (action.ENUM_RemoteCmd == TYPE_ESBVAR.REMOTE_CMD_TE.REMOTE_CMD_SOFT_RESET) {
                        return true;
                    }
                }
            }
        }
        // False when no payload matched; waitFor keeps polling until it turns true or gives up.
        return false;
    }

    @Test
    public void fiveTapsWithTheBikeConnectedSendTheSoftReset() {
        BackendServer server = AppTestSupport.server();
        String userId = BikeJobsSupport.storedRider(server);
        // The server bike and the StandInBike share the serial and the ESB name, so the connected
        // bike belongs to the stored rider.
        server.addBike(userId, "SN-5901", "ESB_A0B1C2D3E559", "E-CITY-28");
        StandInBike bike = new StandInBike("ESB_A0B1C2D3E559", "SN-5901");
        BikeJobsSupport.connectedHome(bike);
        // Launched directly; only the connected bike matters for the developer gesture.
        AppInfoActivity info = AppTestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), AppInfoActivity.class));
        for (int tap = 0; tap < 5; tap++) {
            info.findViewById(R.id.app_info_fragment_logo).performClick();
        }
        // With the bike connected, the same five taps open the developer command dialog instead of
        // the toast.
        Dialog commands = ShadowDialog.getLatestDialog();
        assertTrue(commands.isShowing());
        assertEquals(Collections.singletonList(info.getString(R.string.app_info_developer_soft_reset)),
                AppTestSupport.texts(commands.findViewById(R.id.dialog_fragment_app_info_dev_soft_reset)));
        commands.findViewById(R.id.dialog_fragment_app_info_dev_soft_reset).performClick();
        BikeJobsSupport.waitFor(() -> sentSoftReset(bike));
        // The logo is expected to be enabled again once the command has gone out.
        assertTrue(info.findViewById(R.id.app_info_fragment_logo).isEnabled());
    }
}
