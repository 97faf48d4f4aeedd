/*
 * Tests the followers screen reached from another rider's profile, paging through many followers,
 * and a follow request answered either from a notification action or from an in-app dialog. setUp
 * creates Ann, who has a bike and is the rider logged in, plus Bob and Carl, with Carl following
 * Bob. The request tests make Ann private and have Carl ask to follow her from another phone, then
 * feed a type 17 message to the messaging service. Each answer is checked through Ann's follower
 * count on the server.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService;
import com.talnoria.esocialbike.mobileapp.model.helpers.lifecycle.LifecycleManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.ProfileOtherActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.FollowRequestReceivedDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.BackendServer;

/** A rider's followers list, and a follow request answered from its push or its in-app dialog. */
@RunWith(RobolectricTestRunner.class)
public class SocialFollowActivityTest {

    /**
     * Server and rider ids created again by setUp before each test.
     */
    private BackendServer server;
    private String ann;
    private String carl;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        ann = server.addUser("ann@example.com", "secret", "Ann", "Rider");
        String bob = server.addUser("bob@example.com", "secret", "Bob", "Biker");
        carl = server.addUser("carl@example.com", "secret", "Carl", "Rossi");
        server.addBike(ann, "SN-ANN-1", "EB-ANN-1", "E-CITY-28");
        server.follow(carl, bob);
    }

    /**
     * Waits until the list holds the rows plus one header row, or nothing at all for zero. For
     * example, 1 follower gives 2 items and 46 followers under one letter give 47.
     */
    private static RecyclerView list(SocialFollowActivity screen, int rows) {
        RecyclerView list = screen.findViewById(R.id.list);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == (rows == 0 ? 0 : rows + 1));
        return list;
    }

    @Test
    public void followersCounterOfAProfileOpensItsFollowers() {
        ProfileOtherActivity bob = SocialJobsSupport.profile("ann@example.com", "bob");
        bob.findViewById(R.id.follower_layout_other).performClick();
        Intent next = AppTestSupport.nextStarted(bob);
        assertEquals(SocialFollowActivity.class.getName(), next.getComponent().getClassName());
        SocialFollowActivity followers = AppTestSupport.launch(next);
        assertEquals(followers.getString(R.string.social_followers), followers.getSupportActionBar().getTitle().toString());
        // Row 0 is the letter header, and row 1 is Carl, Bob's only follower from setUp.
        assertEquals("Carl Rossi", ((TextView) SocialJobsSupport.row(list(followers, 1), 1)
                .findViewById(R.id.item_description)).getText().toString());
    }

    /** After a pull to refresh, loading more brings the followers not shown yet, none skipped. */
    @Test
    public void loadingMoreAfterARefreshShowsEveryFollower() {
        String bob = server.userId("bob@example.com");
        // Adds 45 more followers, Carlo No 1 to No 45, for 46 in all behind Bob; only 20 rows show
        // after the first load.
        for (int i = 1; i <= 45; i++) {
            server.follow(server.addUser("carlo" + i + "@example.com", "secret", "Carlo", "No " + i), bob);
        }
        ProfileOtherActivity profile = SocialJobsSupport.profile("ann@example.com", "bob");
        profile.findViewById(R.id.follower_layout_other).performClick();
        SocialFollowActivity followers = AppTestSupport.launch(AppTestSupport.nextStarted(profile));
        RecyclerView list = list(followers, 20);
        // the screen's pull-to-refresh, below the search field; the list's own one loads more
        ViewGroup screen = (ViewGroup) followers.findViewById(R.id.search_text).getParent();
        // The outer pull-to-refresh is taken as the last child of the search field's parent.
        SmartRefreshLayout pull = (SmartRefreshLayout) screen.getChildAt(screen.getChildCount() - 1);
        AppTestSupport.assertSeen(pull);
        // After the refresh, the list must reach 41 rows; a load-more must then bring the last
        // five for 46, with no rider missing or repeated.
        assertTrue(pull.autoRefresh());
        list(followers, 41);
        assertTrue(((SmartRefreshLayout) list.getParent()).autoLoadmore());
        // Carl and the 45 Carlos, under one letter, each once
        list(followers, 46);
    }

    /**
     * Carl asks to follow Ann's private profile while the app is in the background; the push's
     * action (0 accept, 1 deny) opens Ann's followers and answers.
     */
    private SocialFollowActivity answerPush(int action) {
        SocialJobsSupport.makePrivate(ann);
        SocialJobsSupport.otherPhone(carl, "POST", "social/follow/set", "{\"userId\":\"" + ann + "\",\"follow\":true}");
        ActivityController<MainPageActivity> home = SocialJobsSupport.homeController("ann@example.com");
        // Pausing and stopping the home screen puts the app in the background, so the push becomes
        // a notification with actions instead of the dialog used in the last test.
        home.pause().stop();
        AppTestSupport.waitFor(() -> LifecycleManager.get().isInBackground());

        // The service is built directly and handed the data of a follow request, with cid carrying
        // Carl's id.
        EsocialBikeGcmListenerService push = Robolectric.buildService(EsocialBikeGcmListenerService.class).create().get();
        push.onMessageReceived(new RemoteMessage.Builder().addData("type", "17").addData("cid", carl)
                .addData("message", "Carl Rossi wants to follow you").build());
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The first notification is taken as the follow request; it is expected to be the only one
        // posted.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The action's PendingIntent holds a stack of intents, and the last one is the screen it
        // opens.
        Intent[] stack = shadowOf(shown.actions[action].actionIntent).getSavedIntents();
        return AppTestSupport.launch(stack[stack.length - 1]);
    }

    @Test
    public void acceptedRequestMakesTheRiderAFollower() {
        SocialFollowActivity followers = answerPush(0);
        // The follower count reaching 1 shows that the accept reached the server.
        AppTestSupport.waitFor(() -> server.profile(ann).get("followers").getAsInt() == 1);
        assertEquals("Carl Rossi", ((TextView) SocialJobsSupport.row(list(followers, 1), 1)
                .findViewById(R.id.item_description)).getText().toString());
    }

    @Test
    public void deniedRequestLeavesNoFollower() {
        SocialFollowActivity followers = answerPush(1);
        // the list is read again once the server took the answer
        AppTestSupport.waitFor(() -> server.requestLog().stream().filter("GET /api/social/follow"::equals).count() == 2);
        // After the deny, the list is empty: zero items, with no header row.
        list(followers, 0);
        assertEquals(0, server.profile(ann).get("followers").getAsInt());
    }

    /** With the app in front the request comes as a dialog over the screen; its accept answers it. */
    @Test
    public void requestArrivingInFrontIsAcceptedFromTheDialog() {
        SocialJobsSupport.makePrivate(ann);
        SocialJobsSupport.otherPhone(carl, "POST", "social/follow/set", "{\"userId\":\"" + ann + "\",\"follow\":true}");
        MainPageActivity home = SocialJobsSupport.home("ann@example.com");
        EsocialBikeGcmListenerService push = Robolectric.buildService(EsocialBikeGcmListenerService.class).create().get();
        push.onMessageReceived(new RemoteMessage.Builder().addData("type", "17").addData("cid", carl)
                .addData("message", "Carl Rossi wants to follow you").build());
        // Idling the main looper runs the posted work that shows the dialog, before the fragment
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog is looked up in the platform fragment manager from getFragmentManager, not in
        // the support one.
        FollowRequestReceivedDialog dialog = (FollowRequestReceivedDialog) home.getFragmentManager()
                .findFragmentByTag(FollowRequestReceivedDialog.TAG);
        assertEquals("Carl Rossi wants to follow you",
                ((TextView) dialog.getView().findViewById(R.id.description)).getText().toString());
        dialog.getView().findViewById(R.id.confirm).performClick();
        AppTestSupport.waitFor(() -> server.profile(ann).get("followers").getAsInt() == 1);
    }
}
