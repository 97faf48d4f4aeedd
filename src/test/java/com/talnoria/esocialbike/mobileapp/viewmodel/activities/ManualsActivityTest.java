/*
 * Opens the video manuals from the home's side menu and checks what a tap on a video row starts.
 * manuals signs in through SocialJobsSupport, picks the manuals item, launches the started
 * ManualsActivity and waits until its list holds three videos. The activity goes back through a
 * one-slot array and the list is returned. The first test expects a vnd.youtube intent. The second
 * registers a browser only for the web watch URL and turns on checkActivities, so it expects the
 * web URL to be started.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.social.SocialJobsSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The video manuals, opened from the side menu, and one video played. */
@RunWith(RobolectricTestRunner.class)
public class ManualsActivityTest {

    @Before
    public void setUp() {
        // The user the manuals helper signs in as.
        AppTestSupport.server().addUser("ann@example.com", "secret", "Ann", "Rider");
    }

    /** The manuals as the side menu opens them, once the channel's videos are listed. */
    private RecyclerView manuals(ManualsActivity[] screen) {
        MainPageActivity home = SocialJobsSupport.home("ann@example.com");
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.navigation_drawer_item_manuals, 0);
        Intent next = AppTestSupport.nextStarted(home);
        assertEquals(ManualsActivity.class.getName(), next.getComponent().getClassName());
        // screen[0] hands the launched activity back to the caller, which needs it for
        // nextStarted, while the method returns the list.
        screen[0] = AppTestSupport.launch(next);
        RecyclerView list = screen[0].findViewById(R.id.youtube_videos);
        // Three videos are expected from the channel listing; the tests use rows 0 and 1.
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        return list;
    }

    @Test
    public void videosAreListedAndATapPlaysOneInTheYoutubeApp() {
        ManualsActivity[] screen = new ManualsActivity[1];
        RecyclerView list = manuals(screen);
        // Row 1 is expected to carry this title, and its tap to start the YouTube scheme with that
        // video's id.
        assertEquals("Charging the battery", ((TextView) SocialJobsSupport.row(list, 1).findViewById(R.id.title)).getText().toString());
        SocialJobsSupport.row(list, 1).performClick();
        Intent play = AppTestSupport.nextStarted(screen[0]);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.parse("vnd.youtube:vid002"), play.getData());
    }

    @Test
    public void withoutTheYoutubeAppTheVideoOpensInTheBrowser() {
        ManualsActivity[] screen = new ManualsActivity[1];
        RecyclerView list = manuals(screen);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=vid001"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checkActivities on, the shadow application throws when a started intent has no
        // resolving activity. The browser registered above resolves only the web URL, so the tap
        // must end with that intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        SocialJobsSupport.row(list, 0).performClick();
        // Only the data URI is compared, not the component the intent targets.
        assertEquals(web.getData(), AppTestSupport.nextStarted(screen[0]).getData());
    }
}
