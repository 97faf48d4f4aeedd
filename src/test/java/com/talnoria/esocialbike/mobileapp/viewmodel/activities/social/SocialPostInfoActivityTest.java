/*
 * Runs the post-detail screen against a BackendServer. setUp creates two accounts, gives Ann a
 * bike, calls server.follow(ann, bob) and stores one post by Bob. Each test goes through
 * likeAndOpen: it opens the feed as Ann, likes the only post, taps one of the post's controls and
 * launches the screen that the tap started. tab then finds the likes or comments fragment in that
 * screen. send fills the comment box and taps send, and commentText reads the first comment row.
 * Lists fill only after the server answers, so checks poll with AppTestSupport.waitFor.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeSocialFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialCommentListFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialLikeListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** Who liked a post, and a comment written, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class SocialPostInfoActivityTest {

    private BackendServer server;
    private String bob;
    /**
     * Id returned by addContent; the third test needs it to post Bob's comment straight to the
     * server.
     */
    private String post;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        String ann = server.addUser("ann@example.com", "secret", "Ann", "Rider");
        bob = server.addUser("bob@example.com", "secret", "Bob", "Biker");
        server.addBike(ann, "SN-ANN-1", "EB-ANN-1", "E-CITY-28");
        // The feed opened by likeAndOpen must hold exactly one post, which is this one by Bob.
        server.follow(ann, bob);
        post = server.addContent(bob, "ACHIEVEMENT", "first-100km", "My first 100 km");
    }

    /** Likes the post in the feed, then taps the control of the given id: the screen it opens. */
    private SocialPostInfoActivity likeAndOpen(int control) {
        HomeSocialFragment feed = SocialJobsSupport.feed("ann@example.com");
        RecyclerView posts = feed.getView().findViewById(R.id.social_post);
        // Row 0 can be touched only after the adapter has filled from the server's answer.
        AppTestSupport.waitFor(() -> posts.getAdapter().getItemCount() == 1);
        SocialJobsSupport.row(posts, 0).findViewById(R.id.post_like_icon).performClick();
        // Waiting for the counter to read "1" makes sure the like is stored before the detail
        // screen opens, so the likes tab later lists Ann.
        AppTestSupport.waitFor(() -> "1".contentEquals(((TextView) SocialJobsSupport.row(posts, 0)
                .findViewById(R.id.post_likes_count)).getText()));
        // The control is post_likes_count, post_comment_icon or post_comments_count, depending on
        // the test; each must start SocialPostInfoActivity.
        SocialJobsSupport.row(posts, 0).findViewById(control).performClick();
        Intent next = AppTestSupport.nextStarted(feed.getActivity());
        // Fails at once if the tap started any other screen, before launch is attempted.
        assertEquals(SocialPostInfoActivity.class.getName(), next.getComponent().getClassName());
        return AppTestSupport.launch(next);
    }

    /**
     * Searches the framework (android.app) fragment manager and returns the first fragment of the
     * given type. If there is none it throws an AssertionError that names the type, so a missing
     * tab fails with a clear message.
     */
    private static <T extends Fragment> T tab(SocialPostInfoActivity screen, Class<T> type) {
        for (Fragment f : screen.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Only row 0 is read; no test here keeps more than one comment.
     */
    private static String commentText(RecyclerView list) {
        return ((TextView) SocialJobsSupport.row(list, 0).findViewById(R.id.simple_item_text)).getText().toString();
    }

    /**
     * The text goes in unchanged, whitespace included, so a blank comment can be tried.
     */
    private static void send(SocialPostInfoActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.comment_text)).setText(text);
        screen.findViewById(R.id.comment_send).performClick();
    }

    @Test
    public void likesListShowsTheRiderAndACommentIsWrittenEditedAndDeleted() {
        SocialPostInfoActivity screen = likeAndOpen(R.id.post_likes_count);
        String shared = ((TextView) screen.findViewById(R.id.post_time)).getText().toString();
        // The failure message is the shown text itself; for example "12 s" or "3 m" matches, while
        // "1 h" does not.
        assertTrue(shared, shared.matches("\\d+ [sm]")); // shared moments ago
        RecyclerView likes = tab(screen, SocialLikeListFragment.class).getView().findViewById(R.id.list);
        AppTestSupport.waitFor(() -> likes.getAdapter().getItemCount() == 1);
        assertEquals("Ann Rider", ((TextView) SocialJobsSupport.row(likes, 0).findViewById(R.id.item_description)).getText().toString());

        RecyclerView comments = tab(screen, SocialCommentListFragment.class).getView().findViewById(R.id.list);
        send(screen, "Well done!");
        AppTestSupport.waitFor(() -> comments.getAdapter().getItemCount() == 1);
        assertEquals("Well done!", commentText(comments));

        // The long press opens an AlertDialog: item 0 loads the comment into the box for editing,
        // as the next assertion shows, and item 1 deletes it.
        SocialJobsSupport.row(comments, 0).performLongClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        assertEquals("Well done!", ((EditText) screen.findViewById(R.id.comment_text)).getText().toString());
        send(screen, "Well done, Bob!");
        // Requiring the count to stay at 1 while the text changes shows that the edit replaced the
        // comment instead of adding a second one.
        AppTestSupport.waitFor(() -> comments.getAdapter().getItemCount() == 1 && "Well done, Bob!".equals(commentText(comments)));

        SocialJobsSupport.row(comments, 0).performLongClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        AppTestSupport.waitFor(() -> comments.getAdapter().getItemCount() == 0);
        // Once the last comment is gone, the comments fragment shows its no_result_error view.
        assertEquals(View.VISIBLE, tab(screen, SocialCommentListFragment.class).getView()
                .findViewById(R.id.no_result_error).getVisibility());
    }

    /** An empty box sends nothing; a comment the server refuses keeps its text and is not counted. */
    @Test
    public void emptyOrRefusedCommentIsNotAdded() {
        SocialPostInfoActivity screen = likeAndOpen(R.id.post_comment_icon);
        RecyclerView comments = tab(screen, SocialCommentListFragment.class).getView().findViewById(R.id.list);
        // Only requests made after this point are checked, through the subList taken from this
        // size.
        int requests = server.requestLog().size();
        send(screen, "   ");
        // Nothing is expected to happen, so there is no condition to wait for; idling the main
        // looper runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(server.requestLog().subList(requests, server.requestLog().size()).contains("POST /api/contents/comments/set"));

        // After reset the server answers the next comment with an error, which the app reports
        // with the alert_server_error toast.
        server.reset();
        send(screen, "Well done!");
        AppTestSupport.waitFor(() -> screen.getString(R.string.alert_server_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Well done!", ((EditText) screen.findViewById(R.id.comment_text)).getText().toString());
        assertEquals(0, comments.getAdapter().getItemCount());
        // The counter on tab 1 (comments) stays at "0", so a refused comment is not counted.
        assertEquals("0", ((TextView) ((TabLayout) screen.findViewById(R.id.tabContainer)).getTabAt(1)
                .getCustomView().findViewById(R.id.textView)).getText().toString());
    }

    /** Another rider's comment offers neither edit nor delete. */
    @Test
    public void othersCommentCannotBeEditedOrDeleted() {
        // Bob's comment is stored before Ann opens the screen, so it arrives with the first load
        // of the list.
        SocialJobsSupport.otherPhone(bob, "POST", "contents/comments/set",
                "{\"userId\":\"" + bob + "\",\"contentId\":\"" + post + "\",\"comment\":\"Thanks all\"}");
        SocialPostInfoActivity screen = likeAndOpen(R.id.post_comments_count);
        RecyclerView comments = tab(screen, SocialCommentListFragment.class).getView().findViewById(R.id.list);
        AppTestSupport.waitFor(() -> comments.getAdapter().getItemCount() == 1);
        assertEquals("Thanks all", commentText(comments));
        // assertSame on the latest dialog shows that the long press opened no new menu.
        android.app.Dialog before = ShadowAlertDialog.getLatestDialog();
        SocialJobsSupport.row(comments, 0).performLongClick();
        assertSame(before, ShadowAlertDialog.getLatestDialog());
    }
}
