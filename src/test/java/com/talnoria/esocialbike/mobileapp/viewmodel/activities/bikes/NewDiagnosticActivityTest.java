/*
 * Covers the diagnostics screen opened from home. One test checks that the screen shows the
 * battery percent and the charge cycle count a connected bike reports. The other follows the
 * report button through the ticket type list and the comment screen to a ticket sent to the
 * server. Each test stores a rider and a bike on the server and creates the bike object with the
 * same address and serial.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bike.BikeJobsSupport;
import com.talnoria.esocialbike.mobileapp.bike.StandInAdapter;
import com.talnoria.esocialbike.mobileapp.bike.StandInBike;
import com.talnoria.esocialbike.mobileapp.bike.StandInGatt;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.inbox.NewTicketCommentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.inbox.NewTicketSelectTypeActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.BackendServer;

/** The bike's diagnostics, from what the connected bike answers; report a problem as a ticket. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGatt.class, StandInAdapter.class})
public class NewDiagnosticActivityTest {

    @Test
    public void diagnosticsShowTheBatteryValuesTheBikeReports() {
        BackendServer server = AppTestSupport.server();
        String userId = BikeJobsSupport.storedRider(server);
        server.addBike(userId, "SN-3001", "ESB_A0B1C2D3E4F7", "E-CITY-28");
        StandInBike bike = new StandInBike("ESB_A0B1C2D3E4F7", "SN-3001");
        // Two distinct values, so each can be found on its own among the screen's texts.
        bike.batteryPercent = 67;
        bike.chargeCycles = 143;
        MainPageActivity home = BikeJobsSupport.connectedHome(bike);

        AppTestSupport.tap(home.findViewById(R.id.home_button_diagnostic));
        NewDiagnosticActivity diagnostic = AppTestSupport.launch(AppTestSupport.nextStarted(home));
        // Waits for the percent, then checks the cycles; the assertion message prints every text
        // on the screen if it fails.
        BikeJobsSupport.waitFor(() -> AppTestSupport.texts(diagnostic).contains("67"));
        assertTrue(AppTestSupport.texts(diagnostic).toString(), AppTestSupport.texts(diagnostic).contains("143"));
    }

    @Test
    public void reportingAProblemSendsATicket() {
        BackendServer server = AppTestSupport.server();
        String userId = BikeJobsSupport.storedRider(server);
        server.addBike(userId, "SN-3002", "ESB_A0B1C2D3E4F9", "E-CITY-28");
        // The bike object is created but not kept, and home is started without connectedHome.
        new StandInBike("ESB_A0B1C2D3E4F9", "SN-3002");
        MainPageActivity home = BikeJobsSupport.startToHome();

        AppTestSupport.tap(home.findViewById(R.id.home_button_diagnostic));
        NewDiagnosticActivity diagnostic = AppTestSupport.launch(AppTestSupport.nextStarted(home));
        AppTestSupport.tap(diagnostic.findViewById(R.id.reportButton));
        NewTicketSelectTypeActivity types = AppTestSupport.launch(AppTestSupport.nextStarted(diagnostic));
        ListView categories = types.findViewById(R.id.inbox_new_ticket_list);
        // Row 0 must be laid out and visible before row 1 is clicked.
        AppTestSupport.assertSeen(categories.getChildAt(0));
        // "battery failure"
        categories.performItemClick(categories.getChildAt(1), 1, categories.getItemIdAtPosition(1));
        Intent comment = AppTestSupport.nextStarted(types);
        // The chosen type reaches the comment screen as the type extra.
        assertEquals("BATTERY_FAILURE", comment.getStringExtra("type"));
        NewTicketCommentActivity ticket = AppTestSupport.launch(comment);
        EditText text = ticket.findViewById(R.id.newTicketText);
        AppTestSupport.assertSeen(text);
        text.setText("The battery stops at 30 %");
        // Sending is an options menu item rather than a button.
        shadowOf(ticket).clickMenuItem(R.id.action_send);
        // The screen finishes once the ticket is sent; after that the server log must show the
        // create request.
        AppTestSupport.waitFor(ticket::isFinishing);
        assertTrue(server.requestLog().contains("POST /api/inbox/ticket/create"));
    }
}
