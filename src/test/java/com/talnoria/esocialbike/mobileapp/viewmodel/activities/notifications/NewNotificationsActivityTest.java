/*
 * Lists a signed-in rider's notifications from the stub backend and opens them. A follow
 * notification starts no screen. A like on the rider's own post opens the post detail with that
 * post's id, and the detail then shows the post text. The rider, the friend, the post and both
 * notifications are all on the server before the screen launches.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.SettingsJobsSupport;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.social.SocialPostDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;

/** The notifications are listed; one about a post opens the post, a follow leads nowhere. */
@RunWith(RobolectricTestRunner.class)
public class NewNotificationsActivityTest {

    @Test
    public void notificationsAreListedAndALikeOpensThePost() {
        BackendServer server = AppTestSupport.server();
        String me = SettingsJobsSupport.login(server, "rider@example.com");
        String friend = server.addUser("friend@example.com", "secret", "Bob", "Friend");
        // The post belongs to the signed-in rider, so the like can point at it.
        String post = server.addContent(me, "ACHIEVEMENT", null, "First ride");
        server.addNotification(me, 3, "Bob Friend follows you", friend);
        // Only the like carries the post id as an extra argument; the follow has none.
        server.addNotification(me, 1, "Bob Friend likes your post", friend, post);

        NewNotificationsActivity screen = AppTestSupport.launch(
                new Intent(RuntimeEnvironment.getApplication(), NewNotificationsActivity.class));
        RecyclerView list = screen.findViewById(R.id.simple_list);
        // Both notifications must be loaded before any row is clicked.
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(AppTestSupport.texts(screen).contains("Bob Friend follows you"));

        SettingsJobsSupport.row(list, 1).performClick(); // the follow: no post behind it
        assertNull(AppTestSupport.nextStarted(screen));
        SettingsJobsSupport.row(list, 0).performClick(); // newest first: the like
        Intent open = AppTestSupport.nextStarted(screen);
        assertEquals(SocialPostDetailActivity.class.getName(), open.getComponent().getClassName());
        // The opened detail must carry the liked post's id, not just be the right screen.
        assertEquals(post, open.getStringExtra(SocialPostDetailActivity.EXTRA_CONTENT_ID));
        SocialPostDetailActivity detail = AppTestSupport.launch(open);
        AppTestSupport.waitFor(() -> AppTestSupport.texts(detail).contains("First ride"));
    }
}
