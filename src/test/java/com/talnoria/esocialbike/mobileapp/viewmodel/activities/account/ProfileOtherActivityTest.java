/*
 * Drives the screen that shows another user's profile against a backend server prepared in setUp,
 * and checks both what the screen shows and how the follow button changes the screen and the
 * server. setUp registers three users, gives the viewer a bike, makes the third user follow the
 * profile owner and gives the owner one post. Each test therefore starts with the owner at one
 * follower, zero following and one post. Each test opens the screen as the viewer, acts through
 * its views, waits for the screen to settle and then compares the server's own follower count. The
 * confirm helper answers the unfollow confirmation dialog that the follow button opens.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.social.SocialJobsSupport;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

/** Another rider's profile, opened from a search result: posts, counts, follow. */
@RunWith(RobolectricTestRunner.class)
public class ProfileOtherActivityTest {

    /**
     * Shared by setUp and the tests; each test reads the owner's follower count back from it to
     * prove the change reached the server.
     */
    private BackendServer server;
    /**
     * Id returned by addUser for the profile owner, used to make it private, to follow it and to
     * read its profile.
     */
    private String bob;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        // The viewer; only its email is used later, to open the screen and to look up its id.
        String ann = server.addUser("ann@example.com", "secret", "Ann", "Rider");
        bob = server.addUser("bob@example.com", "secret", "Bob", "Biker");
        String carl = server.addUser("carl@example.com", "secret", "Carl", "Rossi");
        server.addBike(ann, "SN-ANN-1", "EB-ANN-1", "E-CITY-28");
        // This follow is why the owner starts at a follower count of 1 and a following count of 0.
        server.follow(carl, bob);
        server.addContent(bob, "ACHIEVEMENT", "first-100km", "My first 100 km");
    }

    /**
     * Signs in as the viewer and opens the owner's profile through the social helper.
     */
    private ProfileOtherActivity openBob() {
        return SocialJobsSupport.profile("ann@example.com", "bob");
    }

    /**
     * Reads a view's text as a plain string; the cast throws ClassCastException if the id names a
     * view that is not a TextView.
     */
    private static String text(ProfileOtherActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsPostsAndCountsAndAFollowUpdatesThem() {
        ProfileOtherActivity screen = openBob();
        assertEquals("Bob Biker", text(screen, R.id.profile_name));
        assertEquals("1", text(screen, R.id.follower_user_other));
        assertEquals("0", text(screen, R.id.following_user_other));
        RecyclerView posts = screen.findViewById(R.id.social_post);
        // Posts load after the screen opens, so the test waits for the adapter to hold the one
        // post from setUp before reading row 0.
        AppTestSupport.waitFor(() -> posts.getAdapter().getItemCount() == 1);
        assertEquals("My first 100 km", ((TextView) SocialJobsSupport.row(posts, 0).findViewById(R.id.post_description)).getText().toString());
        assertEquals(screen.getString(R.string.profile_follow), text(screen, R.id.profile_follow_button));

        ((Button) screen.findViewById(R.id.profile_follow_button)).performClick();
        // The button label changes only once the server answers, so the counts are checked after
        // it flips to unfollow.
        AppTestSupport.waitFor(() -> screen.getString(R.string.profile_unfollow).equals(text(screen, R.id.profile_follow_button)));
        // From 1 to 2: the third user plus the viewer.
        assertEquals("2", text(screen, R.id.follower_user_other));
        assertEquals(2, server.profile(bob).get("followers").getAsInt());
    }

    /** A private profile not followed shows the placeholder, no posts, and its lists stay closed. */
    @Test
    public void privateProfileHidesPostsAndListsUntilFollowed() {
        // Made private before the screen opens, so the first load already sees the private state.
        SocialJobsSupport.makePrivate(bob);
        ProfileOtherActivity screen = openBob();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.private_profile_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.social_post).getVisibility());
        // On a private profile that is not followed, tapping the followers area starts no
        // activity, so nextStarted returns null.
        screen.findViewById(R.id.follower_layout_other).performClick();
        assertNull(AppTestSupport.nextStarted(screen));

        ((Button) screen.findViewById(R.id.profile_follow_button)).performClick();
        // On a private profile the tap becomes a pending request rather than a follow, so the
        // placeholder stays visible afterwards.
        AppTestSupport.waitFor(() -> screen.getString(R.string.profile_request_pending).equals(text(screen, R.id.profile_follow_button)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.private_profile_layout).getVisibility());
    }

    /** Unfollowing asks first: cancel keeps the follow, OK ends it. */
    @Test
    public void followedProfileIsUnfollowedOnlyAfterConfirming() {
        // The viewer follows the owner before the screen opens, so the button starts as unfollow
        // and the server count as 2.
        server.follow(server.userId("ann@example.com"), bob);
        ProfileOtherActivity screen = openBob();
        assertEquals(screen.getString(R.string.profile_unfollow), text(screen, R.id.profile_follow_button));

        confirm(screen, DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the dialog leaves the server's count at 2.
        assertEquals(2, server.profile(bob).get("followers").getAsInt());
        confirm(screen, DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor(() -> screen.getString(R.string.profile_follow).equals(text(screen, R.id.profile_follow_button)));
        // Back to 1, which is only the third user.
        assertEquals("1", text(screen, R.id.follower_user_other));
        assertEquals(1, server.profile(bob).get("followers").getAsInt());
    }

    /**
     * Taps the follow button and idles the main looper so the dialog fragment gets shown, then
     * finds the showing OkCancelDialog among the fragments. It presses the given button and idles
     * again so the dialog's result is handled. If no showing dialog is found, dialog stays null
     * and the click ends the test with a NullPointerException.
     */
    private static void confirm(ProfileOtherActivity screen, int button) {
        screen.findViewById(R.id.profile_follow_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        OkCancelDialog dialog = null;
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Dialogs that are no longer showing are skipped; if several are showing, the last one
            // in the list wins.
            if (f instanceof OkCancelDialog && ((OkCancelDialog) f).getDialog().isShowing()) {
                dialog = (OkCancelDialog) f;
            }
        }
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
