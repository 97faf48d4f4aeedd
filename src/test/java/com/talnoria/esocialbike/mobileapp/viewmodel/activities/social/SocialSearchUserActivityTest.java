/*
 * Drives the user-search screen as Ann. SocialJobsSupport.search opens it, and type enters a query
 * and returns the list once it holds the given number of rows. icon reads the drawable resource of
 * the follow button on row 1, and tapIcon taps that button and waits for the expected drawable.
 * Each icon state (esb_user_add, esb_user_delete, esb_user_pending) is checked against the
 * follower count that server.profile reports for Bob.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

/** Search a rider, follow and unfollow; ask to follow a private profile and withdraw the request. */
@RunWith(RobolectricTestRunner.class)
public class SocialSearchUserActivityTest {

    private BackendServer server;
    private String ann;
    private String bob;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        ann = server.addUser("ann@example.com", "secret", "Ann", "Rider");
        bob = server.addUser("bob@example.com", "secret", "Bob", "Biker");
        server.addBike(ann, "SN-ANN-1", "EB-ANN-1", "E-CITY-28");
    }

    /**
     * Compares the resource id the drawable was created from, not its pixels; row 1 holds the
     * found rider in every test here.
     */
    private static int icon(RecyclerView list) {
        ImageView icon = SocialJobsSupport.row(list, 1).findViewById(R.id.follow_unfollow_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * The icon changes only after the server answers the tap, so the wait is needed.
     */
    private static void tapIcon(RecyclerView list, int expected) {
        SocialJobsSupport.row(list, 1).findViewById(R.id.follow_unfollow_icon).performClick();
        AppTestSupport.waitFor(() -> icon(list) == expected);
    }

    @Test
    public void riderIsFoundFollowedAndUnfollowedAfterConfirming() {
        SocialSearchUserActivity screen = SocialJobsSupport.search("ann@example.com");
        RecyclerView list = SocialJobsSupport.type(screen, "bob", 1);
        assertEquals("Bob Biker", ((TextView) SocialJobsSupport.row(list, 1).findViewById(R.id.item_description)).getText().toString());
        assertEquals(R.drawable.esb_user_add, icon(list));

        tapIcon(list, R.drawable.esb_user_delete);
        // Following a public profile counts at once: Bob's followers go from 0 to 1.
        assertEquals(1, server.profile(bob).get("followers").getAsInt());

        // Unlike the first tap, unfollowing asks first; so the button is clicked directly instead
        // of through tapIcon, which would wait for an icon that never changes.
        SocialJobsSupport.row(list, 1).findViewById(R.id.follow_unfollow_icon).performClick();
        // Idling lets the confirmation dialog fragment be added, so it can be found by
        // OkCancelDialog.TAG.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        OkCancelDialog confirm = (OkCancelDialog) screen.getSupportFragmentManager().findFragmentByTag(OkCancelDialog.TAG);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> icon(list) == R.drawable.esb_user_add);
        // The positive button completes the unfollow, and the count returns to 0.
        assertEquals(0, server.profile(bob).get("followers").getAsInt());
    }

    /** A private profile gets a request, not a follow; a tap withdraws it without asking. */
    @Test
    public void privateProfileGetsARequestThatCanBeWithdrawn() {
        // Bob's profile is made private before the search, so the first tap sends a request.
        SocialJobsSupport.makePrivate(bob);
        SocialSearchUserActivity screen = SocialJobsSupport.search("ann@example.com");
        RecyclerView list = SocialJobsSupport.type(screen, "bob", 1);
        tapIcon(list, R.drawable.esb_user_pending);
        // A pending request is not a follow, so Bob's followers stay at 0.
        assertEquals(0, server.profile(bob).get("followers").getAsInt());
        // Clearing and searching again rebuilds the list, so the pending icon seen next comes from
        // a fresh search.
        SocialJobsSupport.type(screen, "", 0);
        assertEquals(R.drawable.esb_user_pending, icon(SocialJobsSupport.type(screen, "bob", 1)));

        // Withdrawing needs no confirmation, unlike the unfollow above: one tap turns the icon
        // back to add.
        tapIcon(list, R.drawable.esb_user_add);
        SocialJobsSupport.type(screen, "", 0);
        assertEquals(R.drawable.esb_user_add, icon(SocialJobsSupport.type(screen, "bob", 1)));
    }

    /** The second tab lists only riders known from Facebook; an emptied field empties the list. */
    @Test
    public void facebookTabListsOnlyFacebookRiders() {
        String bea = server.addUser("bea@example.com", "secret", "Bea", "Bianchi");
        // Only Bea gets an fbId, set through her own profile update.
        SocialJobsSupport.otherPhone(bea, "PUT", "user/profile", "{\"userId\":\"" + bea + "\",\"fbId\":\"fb-bea\"}");
        SocialSearchUserActivity screen = SocialJobsSupport.search("ann@example.com");
        // "bi" matches both Bob Biker and Bea Bianchi on the first tab, so 2 rows are awaited.
        SocialJobsSupport.type(screen, "bi", 2);
        ((ViewPager) screen.findViewById(R.id.vpPager)).setCurrentItem(1);
        // On the second tab the same query yields 1 row, Bea only.
        RecyclerView facebook = SocialJobsSupport.type(screen, "bi", 1);
        assertEquals("Bea Bianchi", ((TextView) SocialJobsSupport.row(facebook, 1).findViewById(R.id.item_description)).getText().toString());
        SocialJobsSupport.type(screen, "", 0);
    }
}
