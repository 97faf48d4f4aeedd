/*
 * Runs the bike passport screen, reached from home through the bike details screen, to set the
 * special equipment through its edit dialog and to add a picture of the bill. The equipment is
 * checked three ways: on the open screen, in the server's stored bike, and on a passport opened a
 * second time. The bill is picked through the picture sheet and fed back as an activity result
 * that points at a small file in the cache. The test then waits until the server lists one bill
 * and compares the uploaded bytes with the file's.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bike.BikeJobsSupport;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import stubserver.BackendServer;

/** The bike passport, its special equipment and a picture of the bill. */
@RunWith(RobolectricTestRunner.class)
public class BikePassportActivityTest {

    @Test
    public void passportTakesTheSpecialEquipmentAndABillPicture() throws IOException {
        BackendServer server = AppTestSupport.server();
        String userId = BikeJobsSupport.storedRider(server);
        server.addBike(userId, "SN-6101", "ESB_A0B1C2D3E611", "E-CITY-28");
        MainPageActivity home = BikeJobsSupport.startToHome();
        home.findViewById(R.id.home_button_info).performClick();
        BikeDetailsActivity details = AppTestSupport.launch(AppTestSupport.nextStarted(home));
        BikePassportActivity passport = openPassport(details);

        RecyclerView rows = passport.findViewById(R.id.bikeProfileList);
        // The first row opens the edit dialog, a DialogFragment tagged with the activity's simple
        // class name.
        AppTestSupport.tap(rows.getChildAt(0));
        // Runs the pending fragment transaction so the dialog exists before it is looked up by
        // tag.
        passport.getSupportFragmentManager().executePendingTransactions();
        Dialog edit = ((DialogFragment) passport.getSupportFragmentManager()
                .findFragmentByTag(BikePassportActivity.class.getSimpleName())).getDialog();
        // the rider takes a moment to type (the dialog focuses its field 200 ms after showing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((EditText) edit.findViewById(R.id.dialog_edit_field)).setText("Child seat");
        edit.findViewById(R.id.confirm_button).performClick();
        AppTestSupport.waitFor(() -> AppTestSupport.texts(passport).contains("Child seat"));
        // opened again, the passport shows what the server kept
        AppTestSupport.waitFor(() -> !server.bike("SN-6101").get("specialEquipment").isJsonNull());
        // openPassport clicks the details screen again and launches a second passport activity,
        // which must load the value from the server.
        assertTrue(AppTestSupport.texts(openPassport(details)).contains("Child seat"));

        passport.findViewById(R.id.bike_passport_add_bill).performClick();
        // Picks the choose-picture entry on the sheet that the add-bill button shows.
        AppTestSupport.chooseFromSheet(ShadowDialog.getLatestDialog(), R.id.choose_picture);
        Intent pick = shadowOf(passport).getNextStartedActivityForResult().intent;
        // These four bytes are written to a cache file, and the server must receive exactly these
        // bytes.
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
        File bill = new File(passport.getCacheDir(), "bill.jpeg");
        try (FileOutputStream out = new FileOutputStream(bill)) {
            out.write(picture);
        }
        // Feeds the file's Uri back as the picker's result, as the rider's choice would.
        shadowOf(passport).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bill)));
        AppTestSupport.waitFor(() -> server.bike("SN-6101").getAsJsonArray("bills").size() == 1);
        String billId = server.bike("SN-6101").getAsJsonArray("bills").get(0).getAsString();
        // Uploads are keyed by a path ending in the bill id, so the matching entry holds the
        // stored bytes; when none matches the result is null and the assertion fails.
        byte[] uploaded = server.uploads().entrySet().stream().filter(e -> e.getKey().endsWith("/" + billId))
                .map(java.util.Map.Entry::getValue).findFirst().orElse(null);
        assertArrayEquals(picture, uploaded);
    }

    /**
     * Taps passport on the given details screen and launches the first started intent that names a
     * component; it can be called more than once on the same details screen.
     */
    private static BikePassportActivity openPassport(BikeDetailsActivity details) {
        details.findViewById(R.id.bike_details_passport).performClick();
        Intent[] next = new Intent[1];
        AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted(details)) != null && next[0].getComponent() != null);
        return AppTestSupport.launch(next[0]);
    }
}
