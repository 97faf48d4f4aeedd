/*
 * Exercises the firmware update screen that home opens after a connected bike reports an update
 * ready to install. acceptedUpdate puts the rider, the bike and a latest firmware on the server,
 * connects the bike through home, accepts the offered install and returns the intent home then
 * starts. Each test launches that intent. One installs and follows the header title through
 * waiting to updated. One starts without a network and recovers by refreshing. One closes the
 * screen before the server answers. The Config shadows stand for the Bluetooth GATT and adapter,
 * so the bike object answers the app.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeJobsSupport;
import com.talnoria.esocialbike.mobileapp.bike.BikeJobsSupport;
import com.talnoria.esocialbike.mobileapp.bike.StandInAdapter;
import com.talnoria.esocialbike.mobileapp.bike.StandInBike;
import com.talnoria.esocialbike.mobileapp.bike.StandInGatt;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib.TYPE_BLE_FOTA;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.SoftwareUpdateLogic;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendServer;

/** Firmware update from the server's baseline to the bike (FOTA). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGatt.class, StandInAdapter.class})
public class BikeSoftwareUpdateActivityTest {

    // Returns a showing AlertDialog whose message equals the given text, or null, searching every
    // dialog shown so far; callers poll it, so null means not shown yet.
    private static AlertDialog shown(String message) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            // The instanceof check comes before the cast, and the null check covers dialogs that
            // have no message view.
            if (dialog instanceof AlertDialog && dialog.isShowing() && text != null && message.contentEquals(text.getText())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    // JUnit 4 creates a new test object for each test, so each test gets a fresh bike; its address
    // and serial match those passed to addBike.
    private final StandInBike bike = new StandInBike("ESB_A0B1C2D3E4F8", "SN-4001");

    /** The update screen the home opens once the rider accepts the update the bike has ready. */
    private android.content.Intent acceptedUpdate() {
        BackendServer server = AppTestSupport.server();
        String userId = BikeJobsSupport.storedRider(server);
        server.addBike(userId, "SN-4001", "ESB_A0B1C2D3E4F8", "E-CITY-28");
        server.setLatestFirmware("BL-2.5.0", "2.5.0");
        // An install-ready result from the bike is what makes home show the install question.
        bike.fotaResult = TYPE_BLE_FOTA.ESB_BLE_FOTA_RES_TE.ESB_BLE_FOTA_RES_INST_READY;
        MainPageActivity home = BikeJobsSupport.connectedHome(bike);

        // the bike said an update is ready: the app offers it
        String question = home.getString(R.string.sw_install_confirm_label);
        AlertDialog[] offer = new AlertDialog[1];
        // The offer appears only after the bike's answer, so the dialog is polled by its message
        // text.
        BikeJobsSupport.waitFor(() -> (offer[0] = shown(question)) != null);
        offer[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        android.content.Intent[] next = new android.content.Intent[1];
        // Accepting makes home start the update screen; the intent is returned unlaunched so a
        // test can change state before launching it.
        BikeJobsSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted(home)) != null);
        return next[0];
    }

    @Test
    public void theBikesReadyUpdateIsInstalledFromTheUpdateScreen() {
        BikeSoftwareUpdateActivity update = AppTestSupport.launch(acceptedUpdate());
        TextView title = update.findViewById(R.id.software_update_header_text_title);
        String available = update.getString(R.string.sw_update_available_label);
        // The title shows the available label once the server's firmware answer is in.
        AppTestSupport.waitFor(() -> available.contentEquals(title.getText()));

        View install = update.findViewById(R.id.software_update_fragment_install_button);
        AppTestSupport.assertSeen(title);
        AppTestSupport.assertSeen(update.findViewById(R.id.software_update_header_text_description));
        AppTestSupport.tap(install);
        // Install drives the bike's own result to in progress, and the test waits on that field
        // rather than on the screen.
        BikeJobsSupport.waitFor(() -> bike.fotaResult == TYPE_BLE_FOTA.ESB_BLE_FOTA_RES_TE.ESB_BLE_FOTA_RES_INST_IN_PROGRESS);
        assertTrue(HomeJobsSupport.received(bike, 1, 4, 1, 2));
        assertTrue(update.getString(R.string.sw_install_waiting_title_label).contentEquals(title.getText()));

        // The bike completes the install and reports the new version, after which the title turns
        // to updated.
        bike.finishFirmwareInstall("2.5.0.0");
        String updated = update.getString(R.string.sw_updated_label);
        BikeJobsSupport.waitFor(() -> updated.contentEquals(title.getText()));
    }

    @Test
    public void afterAFailedQueryARefreshThatFindsTheUpdateOffersTheInstall() {
        android.content.Intent next = acceptedUpdate();
        // The current network is kept so it can be restored after the failed first query.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the screen's first query fails and the error layout becomes
        // visible.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BikeSoftwareUpdateActivity update = AppTestSupport.launch(next);
        View error = update.findViewById(R.id.software_update_fragment_update_error_layout);
        AppTestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // autoRefresh returns true when a refresh started; that refresh repeats the query, now
        // with the network back.
        assertTrue(((RefreshLayout) update.findViewById(R.id.software_update_fragment_update_error_refresh_layout)).autoRefresh());
        TextView title = update.findViewById(R.id.software_update_header_text_title);
        String available = update.getString(R.string.sw_update_available_label);
        AppTestSupport.waitFor(() -> available.contentEquals(title.getText()));
        AppTestSupport.tap(update.findViewById(R.id.software_update_fragment_install_button));
        BikeJobsSupport.waitFor(() -> bike.fotaResult == TYPE_BLE_FOTA.ESB_BLE_FOTA_RES_TE.ESB_BLE_FOTA_RES_INST_IN_PROGRESS);
    }

    @Test
    public void theScreenLeftBeforeTheServerAnswersIgnoresTheAnswer() {
        android.content.Intent next = acceptedUpdate();
        // Clears the stored software, so the wait below shows the answer arrived after the screen
        // was gone.
        SoftwareUpdateLogic.get().setInstanceSoftware(null);
        // Runs the whole lifecycle at once, so the screen is destroyed before the server's answer
        // can arrive.
        Robolectric.buildActivity(BikeSoftwareUpdateActivity.class, next).create().start().resume().pause().stop().destroy();
        // the answer is kept for the install's end, and not shown on the closed screen
        AppTestSupport.waitFor(() -> SoftwareUpdateLogic.get().getInstanceSoftware() != null);
    }
}
