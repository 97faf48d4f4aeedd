package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bike.BikeJobsSupport;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.BackendServer;

/** J26: warranty information of the current bike and its battery. */
@RunWith(RobolectricTestRunner.class)
public class WarrantyActivityTest {

    @Test
    public void warrantyShowsTheServersDatesTicketsAndMeasuredLimits() {
        BackendServer server = AppTestSupport.server();
        String userId = BikeJobsSupport.storedRider(server);
        String bikeId = server.addBike(userId, "SN-2001", "ESB_A0B1C2D3E4F6", "E-CITY-28");
        // the highest charging temperature of the bike's diagnostic data; nothing else measured
        JsonObject measured = new JsonObject();
        measured.addProperty("maxChargeTemp", 38.5);
        server.addDiagnosticData(bikeId, measured);
        MainPageActivity home = BikeJobsSupport.startToHome();

        // the shortcut of the home page's bottom sheet
        home.onOpenWarrantyInfoActivity();
        Intent next = AppTestSupport.nextStarted(home);
        WarrantyActivity warranty = AppTestSupport.launch(next);
        String tickets = warranty.getString(R.string.warranty_info_ticket_open);
        AppTestSupport.waitFor(() -> AppTestSupport.texts(warranty).contains(tickets));
        List<String> texts = AppTestSupport.texts(warranty);
        assertTrue(texts.toString(), texts.contains("38.5 °C/45.0 °C"));
        assertFalse(texts.toString(), texts.contains(warranty.getString(R.string.warranty_max_discharge_temp)));
        assertTrue(texts.toString(), texts.contains("0"));
        assertTrue(server.requestLog().toString(), server.requestLog().contains("GET /diag/bike/warranty"));
    }
}
