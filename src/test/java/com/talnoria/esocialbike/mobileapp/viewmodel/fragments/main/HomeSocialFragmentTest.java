/*
 * Exercises the home screen's social tab against the BackendServer, where Ann follows Bob. Each
 * test seeds posts, opens the feed as Ann through SocialJobsSupport.feed and waits on the adapter
 * count before checking anything. The server's request log then shows which calls the app made.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.ProfileOtherActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.social.SocialJobsSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** The social feed on the home screen's social tab, and a like. */
@RunWith(RobolectricTestRunner.class)
public class HomeSocialFragmentTest {

    private BackendServer server;
    private String bob;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        String ann = server.addUser("ann@example.com", "secret", "Ann", "Rider");
        bob = server.addUser("bob@example.com", "secret", "Bob", "Biker");
        server.addBike(ann, "SN-ANN-1", "EB-ANN-1", "E-CITY-28");
        // Ann follows Bob; the tests sign in as Ann and look for Bob's posts in her feed.
        server.follow(ann, bob);
    }

    private long pageRequests() {
        // Only log entries exactly equal to "GET /api/social/contents" count, so the paging test
        // can tell page requests apart from likes and other calls.
        return server.requestLog().stream().filter("GET /api/social/contents"::equals).count();
    }

    private static TextView text(RecyclerView list, int id) {
        // Every check through this helper reads row 0, so it fits only feeds where the post of
        // interest comes first.
        return SocialJobsSupport.row(list, 0).findViewById(id);
    }

    @Test
    public void feedShowsFollowedPostsAndALikeReachesTheServer() {
        server.addContent(bob, "ACHIEVEMENT", "first-100km", "My first 100 km");
        HomeSocialFragment feed = SocialJobsSupport.feed("ann@example.com");
        RecyclerView list = feed.getView().findViewById(R.id.social_post);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);

        assertEquals("Bob Biker", text(list, R.id.post_author_name).getText().toString());
        assertEquals("My first 100 km", text(list, R.id.post_description).getText().toString());
        SocialJobsSupport.row(list, 0).findViewById(R.id.post_like_icon).performClick();
        // The count is polled rather than read at once, and it must reach "1" after the single
        // tap.
        AppTestSupport.waitFor(() -> "1".contentEquals(text(list, R.id.post_likes_count).getText()));

        // A refresh reloads from the server, so a count of 1 and a selected icon afterwards show
        // the like was stored there and not only in the row.
        feed.onRefresh();
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("1", text(list, R.id.post_likes_count).getText().toString());
        assertTrue(SocialJobsSupport.row(list, 0).findViewById(R.id.post_like_icon).isSelected());
    }

    /** A tap on another rider's name opens their profile; the rider's own posts lead nowhere. */
    @Test
    public void authorOfAnotherRidersPostOpensTheirProfileButOwnPostsDoNot() {
        server.addContent(server.userId("ann@example.com"), "ACHIEVEMENT", "mine", "My own post");
        server.addContent(bob, "ACHIEVEMENT", "first-100km", "My first 100 km");
        HomeSocialFragment feed = SocialJobsSupport.feed("ann@example.com");
        RecyclerView list = feed.getView().findViewById(R.id.social_post);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The order of the two posts is not assumed: the own post's row is found by its text, and
        // 1 - own is then Bob's.
        int own = "My own post".contentEquals(((TextView) SocialJobsSupport.row(list, 0)
                .findViewById(R.id.post_description)).getText()) ? 0 : 1;

        // The own author is tapped first, so any activity it started would sit ahead of Bob's
        // profile in the queue and fail the checks below.
        SocialJobsSupport.row(list, own).findViewById(R.id.post_author_layout).performClick();
        SocialJobsSupport.row(list, 1 - own).findViewById(R.id.post_author_layout).performClick();
        Intent[] next = new Intent[1];
        AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted(feed.getActivity())) != null
                && next[0].getComponent() != null);
        assertEquals(ProfileOtherActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(bob, next[0].getStringExtra(ProfileOtherActivity.EXTRA_USER_ID));
        // Nothing further is queued, so exactly one profile was opened.
        assertNull(AppTestSupport.nextStarted(feed.getActivity()));
    }

    /** The feed comes 20 posts at a time; loading more appends the rest once. */
    @Test
    public void feedIsPagedByTwenty() {
        for (int i = 1; i <= 25; i++) {
            // 25 posts make one full page of 20 and a second page of 5.
            server.addContent(bob, "ACHIEVEMENT", "a" + i, "Post " + i);
        }
        HomeSocialFragment feed = SocialJobsSupport.feed("ann@example.com");
        RecyclerView list = feed.getView().findViewById(R.id.social_post);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 20);
        feed.onLoadMore();
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 25);
        // The count of page requests is kept after the second page, so the third load can be seen
        // leaving.
        long asked = pageRequests();
        feed.onLoadMore();
        AppTestSupport.waitFor(() -> pageRequests() == asked + 1);
        // Half a second of wall-clock time lets the third answer arrive before the count is
        // checked; it must stay 25 = 20 + 5, with nothing appended twice.
        long answered = System.currentTimeMillis() + 500;
        AppTestSupport.waitFor(() -> System.currentTimeMillis() > answered);
        assertEquals(25, list.getAdapter().getItemCount());
    }

    @Test
    public void emptyFeedShowsTheNoResultPicture() {
        HomeSocialFragment feed = SocialJobsSupport.feed("ann@example.com");
        View list = feed.getView().findViewById(R.id.social_post);
        // With no posts at all, the list is hidden and the no-result picture is shown, while the
        // server-error picture stays hidden.
        AppTestSupport.waitFor(() -> list.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, feed.getView().findViewById(R.id.no_result_error).getVisibility());
        assertEquals(View.GONE, feed.getView().findViewById(R.id.server_error).getVisibility());
    }

    /** A like the server refuses (the post is gone) is not counted. */
    @Test
    public void refusedLikeIsNotCounted() {
        server.addContent(bob, "ACHIEVEMENT", "first-100km", "My first 100 km");
        HomeSocialFragment feed = SocialJobsSupport.feed("ann@example.com");
        RecyclerView list = feed.getView().findViewById(R.id.social_post);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The server's data is emptied after the feed has loaded, so the like targets a post the
        // server no longer has.
        server.reset();

        SocialJobsSupport.row(list, 0).findViewById(R.id.post_like_icon).performClick();
        // The count and the icon are read only once the like icon is enabled again.
        AppTestSupport.waitFor(() -> SocialJobsSupport.row(list, 0).findViewById(R.id.post_like_icon).isEnabled());
        assertEquals("0", text(list, R.id.post_likes_count).getText().toString());
        assertFalse(SocialJobsSupport.row(list, 0).findViewById(R.id.post_like_icon).isSelected());
    }

    /** Offline, a like is not sent nor counted, and a reload leaves the error picture. */
    @Test
    public void offlineALikeIsNotCountedAndAReloadShowsTheServerError() {
        server.addContent(bob, "ACHIEVEMENT", "first-100km", "My first 100 km");
        HomeSocialFragment feed = SocialJobsSupport.feed("ann@example.com");
        RecyclerView list = feed.getView().findViewById(R.id.social_post);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // A null active network makes the ConnectivityManager shadow report no connection. The
        // request log's size is kept so that only calls made from here on are inspected.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        int requests = server.requestLog().size();

        SocialJobsSupport.row(list, 0).findViewById(R.id.post_like_icon).performClick();
        // Idling the main looper runs every posted task, so the row and the toast are settled when
        // asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", text(list, R.id.post_likes_count).getText().toString());
        assertTrue(SocialJobsSupport.row(list, 0).findViewById(R.id.post_like_icon).isEnabled());
        assertEquals(feed.getString(R.string.alert_no_net), ShadowToast.getTextOfLatestToast());

        feed.onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, feed.getView().findViewById(R.id.server_error).getVisibility());
        // Among the requests made since going offline there is no like call, on top of the
        // unchanged count.
        assertFalse(server.requestLog().subList(requests, server.requestLog().size()).toString().contains("/contents/likes/"));
    }
}
