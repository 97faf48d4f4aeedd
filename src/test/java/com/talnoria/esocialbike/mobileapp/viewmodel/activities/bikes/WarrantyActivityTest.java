/*
 * Checks the warranty screen for a rider with one bike whose diagnostic data holds only a maximum
 * charging temperature. The test opens the screen through the home page's bottom sheet in a
 * landscape configuration. It switches the configuration to portrait before launching the recorded
 * intent. It then reads the screen's texts: the measured value is shown against its limit, an
 * unmeasured limit's label is absent, and the server logs the request to the warranty endpoint.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bike.BikeJobsSupport;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.HomeBikeFragmentBottomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.BackendServer;

/** Warranty information of the current bike and its battery, from the home page in landscape. */
@RunWith(RobolectricTestRunner.class)
public class WarrantyActivityTest {

    @Test
    @Config(qualifiers = "w740dp-h360dp-land")
    public void warrantyShowsTheServersDatesTicketsAndMeasuredLimits() {
        BackendServer server = AppTestSupport.server();
        String userId = BikeJobsSupport.storedRider(server);
        // The returned bike id is needed to attach diagnostic data to this bike.
        String bikeId = server.addBike(userId, "SN-2001", "ESB_A0B1C2D3E4F6", "E-CITY-28");
        // the highest charging temperature of the bike's diagnostic data; nothing else measured
        JsonObject measured = new JsonObject();
        measured.addProperty("maxChargeTemp", 38.5);
        server.addDiagnosticData(bikeId, measured);
        MainPageActivity home = BikeJobsSupport.startToHome();

        // in landscape the home page's bottom sheet opens the bike shortcuts, warranty among them
        AppTestSupport.tap(home.findViewById(R.id.bottom_sheet_layout));
        HomeBikeFragmentBottomDialog[] sheet = new HomeBikeFragmentBottomDialog[1];
        AppTestSupport.waitFor(() -> (sheet[0] = (HomeBikeFragmentBottomDialog) home.getSupportFragmentManager()
                .findFragmentByTag(HomeBikeFragmentBottomDialog.TAG)) != null && sheet[0].getDialog() != null);
        AppTestSupport.tap(sheet[0].getDialog().findViewById(R.id.home_button_warranty_land));
        // The warranty intent is only recorded, so it is launched by hand after the orientation
        // change below.
        Intent next = AppTestSupport.nextStarted(home);
        // the warranty screen asks for portrait, which the system gives it
        RuntimeEnvironment.setQualifiers("w360dp-h740dp-port");
        WarrantyActivity warranty = AppTestSupport.launch(next);
        String tickets = warranty.getString(R.string.warranty_info_ticket_open);
        // The open-tickets label appearing marks the server's answer as shown.
        AppTestSupport.waitFor(() -> AppTestSupport.texts(warranty).contains(tickets));
        androidx.recyclerview.widget.RecyclerView entries = warranty.findViewById(R.id.warranty_info_list);
        // The first warranty entry has to be visible on screen, not just present.
        AppTestSupport.assertSeen(entries.getChildAt(0));
        List<String> texts = AppTestSupport.texts(warranty);
        // Shown as measured over limit: 38.5 from the diagnostic data against 45.0 °C.
        assertTrue(texts.toString(), texts.contains("38.5 °C/45.0 °C"));
        // No discharge temperature was measured, so its row label must not be shown.
        assertFalse(texts.toString(), texts.contains(warranty.getString(R.string.warranty_max_discharge_temp)));
        assertTrue(texts.toString(), texts.contains("0"));
        // The request log is printed if the check fails, to show what was asked instead.
        assertTrue(server.requestLog().toString(), server.requestLog().contains("GET /diag/bike/warranty"));
    }
}
