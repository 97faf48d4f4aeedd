/*
 * Walks the crash contact flow against the backend server. The rider starts with Carl as a
 * contact, adds Bob, a mutual follower, through the search screen, and removes Carl through the
 * action sheet. Finally the rider accepts Dave's request from the received requests screen.
 * Screens started for a result are launched by hand, and their result is handed back with
 * returnResult only after they are finishing. The checks read both the visible list and the
 * contacts saved on the server.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.SettingsJobsSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.BackendServer;

/** Crash contacts added and removed, and a request from someone who chose me answered. */
@RunWith(RobolectricTestRunner.class)
public class CrashDetectionContactListActivityTest {

    /**
     * Depth-first search of the view tree for the first RecyclerView that isShown, which requires
     * the view and every ancestor to be visible, so lists inside hidden containers are passed
     * over. Returns null when no visible list exists, and a caller's later getAdapter call would
     * then throw.
     */
    private static RecyclerView firstList(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = firstList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Hands the screen's result back to the one that started it with request. */
    private static void returnResult(Activity from, Activity to, Intent request) {
        // Delivers to the parent's onActivityResult the result code and data that the child set,
        // as the answer to the given request intent. The child must have set its result before
        // this runs.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(),
                shadowOf(from).getResultIntent());
    }

    @Test
    public void contactsAreAddedAndRemovedAndARequestIsAccepted() {
        BackendServer server = AppTestSupport.server();
        String me = SettingsJobsSupport.loginWithBike(server, "rider@example.com", false);
        String bob = server.addUser("bob@example.com", "secret", "Bob", "Friend");
        String carl = server.addUser("carl@example.com", "secret", "Carl", "Old");
        String dave = server.addUser("dave@example.com", "secret", "Dave", "Asker");
        // Following each other in both directions puts Bob on the search screen's followers list.
        server.follow(me, bob);
        server.follow(bob, me);
        // Carl is my existing contact, and Dave has chosen me, which makes a received request.
        server.addCrashContact(me, carl);
        server.addCrashContact(dave, me);
        // the phone contacts tab asks for them; refused, Dexter would wait on its screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        CrashDetectionSettingsActivity settings = AppTestSupport.launch(
                new Intent(RuntimeEnvironment.getApplication(), CrashDetectionSettingsActivity.class));
        settings.findViewById(R.id.crash_settings_contacts_row).performClick();
        CrashDetectionContactListActivity contacts = AppTestSupport.launch(AppTestSupport.nextStarted(settings));
        RecyclerView list = contacts.findViewById(R.id.crash_contact_list);
        // At the start the list holds only Carl, the contact set up on the server.
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);

        contacts.findViewById(R.id.crash_contact_add).performClick();
        Intent pick = shadowOf(contacts).getNextStartedActivityForResult().intent;
        CrashSearchUserActivity search = AppTestSupport.launch(pick);
        RecyclerView followers = firstList(search.getWindow().getDecorView());
        AppTestSupport.waitFor(() -> followers.getAdapter().getItemCount() == 2); // "B" and Bob
        // Row 0 is the header row, so row 1 is Bob.
        SettingsJobsSupport.row(followers, 1).performClick();
        AppTestSupport.waitFor(search::isFinishing);
        returnResult(search, contacts, pick);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(AppTestSupport.texts(contacts).contains("Bob Friend"));

        SettingsJobsSupport.row(list, 0).performClick(); // Carl, chosen first
        Intent act = shadowOf(contacts).getNextStartedActivityForResult().intent;
        CrashListActionBottomSheetActivity actions = AppTestSupport.launch(act);
        actions.findViewById(R.id.delete_from_list).performClick();
        AppTestSupport.waitFor(actions::isFinishing);
        returnResult(actions, contacts, act);
        // Once Carl is deleted, only Bob remains, both on screen and on the server.
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        List<JsonObject> saved = server.crashContacts(me);
        assertEquals(1, saved.size());
        assertEquals(bob, saved.get(0).get("crashUserId").getAsString());

        settings.findViewById(R.id.crash_settings_requests_row).performClick();
        CrashDetectionReceivedRequestsActivity requests = AppTestSupport.launch(AppTestSupport.nextStarted(settings));
        RecyclerView asked = requests.findViewById(R.id.simple_list);
        AppTestSupport.waitFor(() -> asked.getAdapter().getItemCount() == 1);
        SettingsJobsSupport.row(asked, 0).findViewById(R.id.confirm_icon).performClick();
        // Confirming sets the confirmed flag on Dave's contact entry, the one that names me, not
        // on my own list.
        AppTestSupport.waitFor(() -> server.crashContacts(dave).get(0).get("confirmed").getAsBoolean());
    }
}
