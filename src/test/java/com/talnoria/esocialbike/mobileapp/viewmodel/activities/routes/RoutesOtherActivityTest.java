/*
 * Checks another rider's routes, reached from the routes counter on their profile. setUp signs in
 * and gives the other rider a bike and one route on the stub backend. Each profile is launched
 * with extras, as the social feed would launch it. A public profile lists the route, but tapping
 * the route opens nothing. A private profile's counter opens the routes screen only when the
 * viewer follows.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.NavigationJobsSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.ProfileOtherActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

/** Another rider's routes, from their profile's routes counter. */
@RunWith(RobolectricTestRunner.class)
public class RoutesOtherActivityTest {

    private BackendServer server;
    private MainPageActivity home;
    /**
     * The other rider's id, which every profile intent built here carries as EXTRA_USER_ID.
     */
    private String otherId;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        NavigationJobsSupport.grantLocation();
        home = NavigationJobsSupport.signedInHome(server);
        otherId = server.addUser("bea@example.com", "secret", "Bea", "Climber");
        server.addBike(otherId, "SN-0002", "ESB-0002", "E-MTB-29");
        // The route covers 8000 m in 3600 s and belongs to the other rider, not the signed-in one.
        server.addRoute(otherId, "SN-0002", "Alpine climb", 8000, 3600, new double[]{46.0, 9.0}, new double[]{46.05, 9.0});
    }

    /** The profile as the social feed opens it. */
    private ProfileOtherActivity profile(boolean privateProfile, boolean following) {
        // privateProfile and following go straight into the extras, so each test sets both flags
        // without touching the server.
        return AppTestSupport.launch(new Intent(home, ProfileOtherActivity.class)
                .putExtra("EXTRA_USER_ID", otherId).putExtra("EXTRA_NAME", "Bea Climber").putExtra("EXTRA_ROUTES", 1)
                .putExtra("EXTRA_PRIVATE_PROFILE", privateProfile).putExtra("EXTRA_YOU_ARE_FOLLOWING", following));
    }

    @Test
    public void publicRidersRoutesAreListedButNotOpened() {
        ProfileOtherActivity profile = profile(false, false);
        profile.findViewById(R.id.routes_layout).performClick();
        RoutesOtherActivity routes = AppTestSupport.launch(NavigationJobsSupport.started(profile, RoutesOtherActivity.class));
        RecyclerView list = routes.findViewById(R.id.routesList);
        // The row is awaited because the routes arrive asynchronously after the screen opens.
        AppTestSupport.waitFor(() -> NavigationJobsSupport.row(list, "Alpine climb") != null);
        // the month's header and its first route
        AppTestSupport.assertSeen(list.getChildAt(0));
        AppTestSupport.tap(NavigationJobsSupport.row(list, "Alpine climb"));
        AppTestSupport.waitFor(() -> true);
        // Another rider's route is listed, but tapping it must start no screen.
        assertNull(NavigationJobsSupport.nextScreen(routes));
    }

    @Test
    public void privateRidersRoutesOpenOnlyToFollowers() {
        Activity stranger = profile(true, false);
        stranger.findViewById(R.id.routes_layout).performClick();
        // For a private profile the viewer does not follow, clicking the counter must start
        // nothing.
        assertNull(NavigationJobsSupport.nextScreen(stranger));
        Activity follower = profile(true, true);
        follower.findViewById(R.id.routes_layout).performClick();
        // The same private profile opens the routes screen once following is true.
        assertNotNull(NavigationJobsSupport.started(follower, RoutesOtherActivity.class));
    }
}
