/*
 * Checks the full post screen. setUp gives Ann a bike and an achievement post, which Bob likes
 * from another phone, leaving one notification for Ann. One test opens that notification from the
 * drawer's notifications screen and expects the post loaded from the server with author, text and
 * counts. The other test hands a ready JSON response in the intent and expects it shown with no
 * content request. It then opens an unknown id and expects a server error toast after the request.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.notifications.NewNotificationsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** One post in full, opened from the notification about it. */
@RunWith(RobolectricTestRunner.class)
public class SocialPostDetailActivityTest {

    private BackendServer server;
    /**
     * Content id returned by addContent, used for the like and for the intent extras.
     */
    private String post;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        String ann = server.addUser("ann@example.com", "secret", "Ann", "Rider");
        String bob = server.addUser("bob@example.com", "secret", "Bob", "Biker");
        server.addBike(ann, "SN-ANN-1", "EB-ANN-1", "E-CITY-28");
        post = server.addContent(ann, "ACHIEVEMENT", "first-100km", "My first 100 km");
        // The like is sent through the API with Bob's authorization, so the server records it as
        // Bob's.
        SocialJobsSupport.otherPhone(bob, "POST", "social/like",
                "{\"userId\":\"" + bob + "\",\"contentId\":\"" + post + "\",\"like\":true}");
    }

    /** The notifications screen as the drawer opens it. */
    private NewNotificationsActivity notifications() {
        MainPageActivity home = SocialJobsSupport.home("ann@example.com");
        NavigationView drawer = home.findViewById(R.id.navigation_view);
        // Runs the drawer's menu action directly, without opening the drawer and tapping.
        drawer.getMenu().performIdentifierAction(R.id.navigation_drawer_item_notifications, 0);
        return AppTestSupport.launch(AppTestSupport.nextStarted(home));
    }

    @Test
    public void notificationAboutALikeOpensThePostInFull() {
        NewNotificationsActivity screen = notifications();
        RecyclerView list = screen.findViewById(R.id.simple_list);
        // Bob's like is the only notification, so the list has one row.
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        SocialJobsSupport.row(list, 0).performClick();
        Intent next = AppTestSupport.nextStarted(screen);
        assertEquals(SocialPostDetailActivity.class.getName(), next.getComponent().getClassName());

        SocialPostDetailActivity detail = AppTestSupport.launch(next);
        TextView author = detail.findViewById(R.id.post_author_name);
        // The post is loaded from the server after launch, so the author is awaited before the
        // other fields are read.
        AppTestSupport.waitFor(() -> "Ann Rider".contentEquals(author.getText()));
        assertEquals("My first 100 km", ((TextView) detail.findViewById(R.id.post_description)).getText().toString());
        // The counts show one like, Bob's, and no comments.
        assertEquals("1", ((TextView) detail.findViewById(R.id.post_likes_count)).getText().toString());
        assertEquals("0", ((TextView) detail.findViewById(R.id.post_comments_count)).getText().toString());
    }

    /** A post handed over with the screen shows without asking the server; an unknown one is an error. */
    @Test
    public void handedOverPostNeedsNoRequestAndAnUnknownOneIsAnError() {
        // Opening the home screen first stores and logs in Ann before the detail screen is
        // launched.
        SocialJobsSupport.home("ann@example.com");
        Intent given = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SocialPostDetailActivity.class);
        given.putExtra(SocialPostDetailActivity.EXTRA_CONTENT_ID, post);
        // The handed-over likes of 3 and comments of 2 differ from the server's 1 and 0, so seeing
        // 3 proves the extra was used.
        given.putExtra(SocialPostDetailActivity.EXTRA_CONTENT_RESPONSE,
                "{\"contentDetail\":{\"contentId\":\"" + post + "\",\"firstname\":\"Ann\",\"surname\":\"Rider\","
                        + "\"contentDescription\":\"Handed over\",\"likes\":3,\"comments\":2}}");
        SocialPostDetailActivity detail = AppTestSupport.launch(given);
        assertEquals("Handed over", ((TextView) detail.findViewById(R.id.post_description)).getText().toString());
        assertEquals("3", ((TextView) detail.findViewById(R.id.post_likes_count)).getText().toString());
        // The request log shows that no content was fetched for the handed-over post.
        assertFalse(server.requestLog().contains("GET /api/social/content"));

        Intent unknown = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SocialPostDetailActivity.class);
        // Only an id is given, with no response, so the screen must ask the server, which has no
        // such content.
        unknown.putExtra(SocialPostDetailActivity.EXTRA_CONTENT_ID, "999");
        SocialPostDetailActivity missing = AppTestSupport.launch(unknown);
        // The toast is awaited because it appears only after the server's reply arrives.
        AppTestSupport.waitFor(() -> missing.getString(R.string.alert_server_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.requestLog().contains("GET /api/social/content"));
    }
}
