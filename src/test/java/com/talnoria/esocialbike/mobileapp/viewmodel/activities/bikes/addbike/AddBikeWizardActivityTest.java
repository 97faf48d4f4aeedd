/*
 * Runs the add-bike wizard end to end with Bluetooth shadowed. The server holds an unowned bike
 * SN-7001, and a StandInBike answers with the same serial but is not yet registered to a user.
 * Both tests reach the serial page from a home page with no bikes, supply a serial, and pick the
 * bike from a single BLE scan result. The wizard swaps its pages inside content_frame, which
 * waitForPage follows. The success path fills in the purchase date, shop and a corrected model,
 * then checks the server record; the refused path types a different serial and expects the
 * precondition-failed toast while the bike stays unowned.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.zxing.client.android.Intents;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bike.BikeJobsSupport;
import com.talnoria.esocialbike.mobileapp.bike.StandInAdapter;
import com.talnoria.esocialbike.mobileapp.bike.StandInBike;
import com.talnoria.esocialbike.mobileapp.bike.StandInGatt;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SelectBikeModelActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike.AddBikeFragmentPage2;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike.AddBikeFragmentPage3;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike.AddBikeFragmentPage4;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike.AddBikeFragmentPage5;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike.AddBikeFragmentPage6;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike.AddBikeFragmentPageScanQR;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.AddBikeConfirmationDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/**
 * Add a bike through the wizard, its serial read from the QR code and the bike found nearby,
 * previewed with its own model; the server keeps the purchase date, shop and model the rider gave.
 * A serial that is not the bike's is refused by the server (412).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGatt.class, StandInAdapter.class})
public class AddBikeWizardActivityTest {

    // Used for both the server record and the StandInBike, so the scanned device and the server's
    // bike are the same one.
    private static final String BT_NAME = "ESB_A0B1C2D3E701";

    private BackendServer server;
    private String userId;
    private StandInBike bike;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        userId = BikeJobsSupport.storedRider(server);
        // A null owner puts the bike on the server without a rider, which is the state adding a
        // bike claims.
        server.addBike(null, "SN-7001", BT_NAME, "E-TREKKING-28");
        bike = new StandInBike(BT_NAME, "SN-7001");
        // Starts unregistered; the success test waits for the app to set it to true.
        bike.userRegistered = false;
        StandInBike.phoneBluetoothOn();
        // The runtime Bluetooth scan and connect permissions are granted up front, so the wizard's
        // scan and connection are not held back waiting for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
    }

    @Test
    public void bikeWithTheScannedSerialFoundNearbyIsAddedToTheAccount() {
        AddBikeWizardActivity wizard = wizardAtSerialPage();
        // Tapping the scan area starts the QR scanner as an activity; with no camera, its answer
        // is fed back below.
        AppTestSupport.tap(wizard.findViewById(R.id.scan_qr_layout));
        // no camera here: the scanner's answer comes back as the ZXing scanner returns it
        Intent scan = AppTestSupport.nextStarted(wizard);
        // The scanned text comes back under the ZXing result key, and the wizard has to take
        // SN-7001 out of it.
        shadowOf(wizard).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "http://qr.brand.example?ID=SN-7001"));
        pickBikeNearby(wizard);
        AddBikeFragmentPage3 preview = waitForPage(wizard, AddBikeFragmentPage3.class);
        // Next stays disabled until the preview has loaded the bike; the model shown is the
        // server's E-TREKKING-28 by its display name.
        AppTestSupport.waitFor(() -> preview.getView().findViewById(R.id.add_bike_preview_next).isEnabled());
        assertEquals("Trekking 28", ((TextView) preview.getView().findViewById(R.id.add_bike_preview_model)).getText().toString());
        AppTestSupport.tap(preview.getView().findViewById(R.id.add_bike_preview_next));

        AddBikeFragmentPage4 data = waitForPage(wizard, AddBikeFragmentPage4.class);
        // The data page's next button enables only after the app has registered the user on the
        // bike over Bluetooth, so both are waited for together.
        BikeJobsSupport.waitFor(() -> bike.userRegistered && data.getView().findViewById(R.id.nextPage).isEnabled());
        AppTestSupport.tap(data.getView().findViewById(R.id.selectPurchaseDateLayout));
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is the fifth month, stored on the server
        // as month 05.
        date.updateDate(2024, 4, 17);
        AppTestSupport.tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        // The shop list's first entry is picked; the server later holds Bike Shop Centro for it.
        AppTestSupport.tap(data.getView().findViewById(R.id.selectShopLayout));
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // the rider corrects the model: the brand's models, Mountain 29 third
        AppTestSupport.tap(data.getView().findViewById(R.id.selectModelLayout));
        // The model picker is launched by hand, and its result is handed back to the wizard with
        // receiveResult, since Robolectric doesn't pass results between activities on its own.
        Intent pick = AppTestSupport.nextStarted(wizard);
        SelectBikeModelActivity models = AppTestSupport.launch(pick);
        RecyclerView list = models.findViewById(R.id.models);
        // Position 2 is the third entry, whose code E-MTB-29 replaces the model the preview
        // showed.
        AppTestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        AppTestSupport.tap(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.root));
        AppTestSupport.waitFor(models::isFinishing);
        shadowOf(wizard).receiveResult(pick, shadowOf(models).getResultCode(), shadowOf(models).getResultIntent());
        AppTestSupport.tap(data.getView().findViewById(R.id.nextPage));

        // The rider page is passed through unchanged.
        AppTestSupport.tap(waitForPage(wizard, AddBikeFragmentPage5.class).getView().findViewById(R.id.add_bike_rider_next));
        AddBikeFragmentPage6 email = waitForPage(wizard, AddBikeFragmentPage6.class);
        AppTestSupport.assertSeen(email.getView().findViewById(R.id.userEmail));
        ((EditText) email.getView().findViewById(R.id.userEmail)).setText(BikeJobsSupport.EMAIL);
        // The toolbar's confirm action sends the bike with everything entered so far.
        shadowOf(wizard).clickMenuItem(R.id.action_confirm);
        AddBikeConfirmationDialog[] done = new AddBikeConfirmationDialog[1];
        AppTestSupport.waitFor(() -> (done[0] = (AddBikeConfirmationDialog) wizard.getSupportFragmentManager()
                .findFragmentByTag(AddBikeConfirmationDialog.TAG)) != null && done[0].getDialog() != null);
        AppTestSupport.tap(done[0].getDialog().findViewById(R.id.action_finish));

        // RESULT_OK tells the caller that a bike was added.
        AppTestSupport.waitFor(wizard::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        JsonObject added = server.bike("SN-7001");
        assertEquals(userId, added.get("ownerId").getAsString());
        // The purchase date is stored year-month-day, with the zero-based month 4 as 05.
        assertEquals("2024-05-17", added.get("purchaseDate").getAsString());
        assertEquals("Bike Shop Centro", added.get("dealer").getAsString());
        assertEquals("E-MTB-29", added.get("bikeModel").getAsString());
    }

    @Test
    public void serialThatIsNotTheBikesIsRefused() {
        AddBikeWizardActivity wizard = wizardAtSerialPage();
        AppTestSupport.assertSeen(wizard.findViewById(R.id.serial_text));
        ((EditText) wizard.findViewById(R.id.serial_text)).setText("SN-7999");
        // The serial is typed and checked instead of scanned; SN-7999 differs from the bike's own
        // SN-7001.
        AppTestSupport.tap(wizard.findViewById(R.id.check_serial));
        pickBikeNearby(wizard);
        // The wizard still reaches the preview page; the refusal arrives when the server answers
        // 412, shown as the precondition-failed toast.
        waitForPage(wizard, AddBikeFragmentPage3.class);

        String refused = wizard.getString(R.string.bikeserial_precondition_failed_error);
        AppTestSupport.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // Refused, the bike keeps its null owner.
        assertTrue(server.bike("SN-7001").get("ownerId").isJsonNull());
    }

    /** A rider without bikes taps "add bike" at home; the wizard's first page (Bluetooth on) moves on. */
    private static AddBikeWizardActivity wizardAtSerialPage() {
        MainPageActivity home = BikeJobsSupport.startToHome();
        TextView status = home.findViewById(R.id.bluetooth_status_description);
        // Waits until the home page reports no bike, so the add-bike button is the one in view.
        AppTestSupport.waitFor(() -> home.getString(R.string.home_page_no_bike_added).contentEquals(status.getText()));
        // Drains every intent the home page started while starting up, so the next one read is the
        // wizard's.
        while (AppTestSupport.nextStarted(home) != null) {
            // what the start asked for (Bluetooth on) is not this job's
        }
        AppTestSupport.tap(home.findViewById(R.id.home_add_bike_button));
        AddBikeWizardActivity wizard = AppTestSupport.launch(AppTestSupport.nextStarted(home));
        // Moves from the wizard's first page to the serial page, where the QR and typed-serial
        // controls live.
        AppTestSupport.tap(wizard.findViewById(R.id.go_to_wizard_page2));
        waitForPage(wizard, AddBikeFragmentPageScanQR.class);
        return wizard;
    }

    /** The bike is in range and advertises; the rider picks it from the scan's list. */
    private void pickBikeNearby(AddBikeWizardActivity wizard) {
        bike.inRange();
        // The LE scanner shadow gets one result for the bike's device with RSSI -50 and no scan
        // record.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(bike.device(), null, -50, 0));
        AddBikeFragmentPage2 scan = waitForPage(wizard, AddBikeFragmentPage2.class);
        ListView found = scan.getView().findViewById(R.id.add_bike_found_bikes_list);
        // Exactly one bike must be listed before its row is clicked.
        AppTestSupport.waitFor(() -> found.isShown() && found.getAdapter().getCount() == 1);
        // performItemClick is given a row view made by the adapter for position 0.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
    }

    // Uses the framework Fragment and getFragmentManager, where the wizard keeps its pages rather
    // than in the support manager. It returns the page in content_frame once it is of the wanted
    // class and resumed, and the isInstance check is what makes the unchecked cast hold.
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T waitForPage(AddBikeWizardActivity wizard, Class<T> page) {
        AppTestSupport.waitFor(() -> page.isInstance(wizard.getFragmentManager().findFragmentById(R.id.content_frame))
                && wizard.getFragmentManager().findFragmentById(R.id.content_frame).isResumed());
        return (T) wizard.getFragmentManager().findFragmentById(R.id.content_frame);
    }
}
