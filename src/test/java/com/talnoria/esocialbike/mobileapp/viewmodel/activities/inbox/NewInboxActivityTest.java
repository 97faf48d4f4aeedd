/*
 * Checks the inbox with one plain message and one ticket. The ticket is posted through InboxLogic
 * before the screen opens, and the list then shows both. Tapping the newest row opens the ticket's
 * conversation, where sending a reply adds a comment, posts it to the server and clears the input.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.InboxLogic;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.SettingsJobsSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;

/** The inbox lists messages and tickets; a ticket opens and takes a reply. */
@RunWith(RobolectricTestRunner.class)
public class NewInboxActivityTest {

    private BackendServer server;
    private String userId;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        // Each test runs as a freshly logged-in rider, whose id is used to address inbox items.
        userId = SettingsJobsSupport.login(server, "rider@example.com");
    }

    @Test
    public void ticketOpensFromTheListAndTakesAReply() {
        server.addInboxMessage(userId, "Welcome", "Hello rider");
        boolean[] sent = new boolean[1];
        // The Handler records whether InboxLogic reported what 0; the assignment's value is also
        // the callback's return, marking the message handled only then.
        new InboxLogic().postNewTicket(userId, "BAT1", "BIKE1", "Battery drains", "BATTERY_FAILURE",
                new Handler(Looper.getMainLooper(), m -> sent[0] = m.what == 0));
        // Waits until the ticket is on the server, so the inbox lists it when it loads.
        AppTestSupport.waitFor(() -> sent[0]);

        NewInboxActivity inbox = AppTestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), NewInboxActivity.class));
        RecyclerView list = inbox.findViewById(R.id.simple_list);
        // One message and one ticket make two rows.
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(AppTestSupport.texts(inbox).contains("Welcome"));

        // Rows are newest first, so row 0 is the ticket posted after the message.
        SettingsJobsSupport.row(list, 0).performClick(); // newest first: the ticket
        Intent open = AppTestSupport.nextStarted(inbox);
        // The extra tells the conversation screen to treat the item as a ticket.
        assertTrue(open.getBooleanExtra("isTicket", false));
        NewInboxCommentActivity conversation = AppTestSupport.launch(open);
        RecyclerView comments = conversation.findViewById(R.id.inbox_comment_list);
        // Before the reply the conversation holds one entry.
        AppTestSupport.waitFor(() -> comments.getAdapter().getItemCount() == 1);
        AppTestSupport.assertSeen(conversation.findViewById(R.id.inbox_comment_header));
        AppTestSupport.assertSeen(conversation.findViewById(R.id.inbox_comment_text));

        ((EditText) conversation.findViewById(R.id.inbox_comment_text)).setText("Still draining");
        conversation.findViewById(R.id.inbox_comment_send).performClick();
        // The reply shows as a second entry, is posted to the ticket-comment endpoint, and the
        // input field is emptied.
        AppTestSupport.waitFor(() -> comments.getAdapter().getItemCount() == 2);
        assertTrue(server.requestLog().contains("POST /api/inbox/ticket/comment"));
        assertEquals("", ((EditText) conversation.findViewById(R.id.inbox_comment_text)).getText().toString());
    }
}
