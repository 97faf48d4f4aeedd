/*
 * Checks how BikeListLogic reads the rider's bike list from a stub backend and fills the logged-in
 * User. Each test starts a stub server, adds a rider and logs that rider in through RulesSupport.
 * Then it reads the first reply the listener got and the user's owned and current bikes. One test
 * puts a reply into the Volley request cache beforehand, so the logic reads the cached reply.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.volley.Cache;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.BackendServer;

/**
 * The bike list as the home page and the bike selection get it: the reply "3" means no bikes
 * (an empty list, no current bike); bikes become the rider's owned bikes, the one in use the
 * current bike.
 */
@RunWith(RobolectricTestRunner.class)
public class BikeListLogicTest {

    private BackendServer server;
    private String rider;
    private User user;

    @Before
    public void setUp() {
        // A fresh stub server and a logged-in rider for each test. The user is the object the
        // logic fills with bikes.
        server = AppTestSupport.server();
        rider = server.addUser("rider@example.com", "secret", "Ann", "Rider");
        user = RulesSupport.logIn(rider);
    }

    private static String tag() {
        // The application's path for the bike list. The listener sees it as the reply tag.
        return ApplicationSingleton.getApplication().getPath("bikeUserList");
    }

    @Test
    public void replyThreeMeansNoBikes() {
        RulesSupport.Replies replies = new RulesSupport.Replies();
        BikeListLogic.getBikeList(replies);

        // With no bikes the reply is a plain success carrying 3, not a parsed list.
        assertEquals("success " + tag() + " 3", replies.first());
        assertEquals(0, (int) user.getOwnedBikeNumber());
        assertNull(user.getCurrentBike());
    }

    @Test
    public void bikesBecomeOwnedAndTheOneInUseIsCurrent() {
        server.addBike(rider, "SN-1", "EB-000001", "E-CITY-28");
        // Two bikes of the same model. The test expects the first one, EB-000001, to come back as
        // the current bike.
        server.addBike(rider, "SN-2", "EB-000002", "E-CITY-28");
        RulesSupport.Replies replies = new RulesSupport.Replies();
        BikeListLogic.getBikeList(replies);

        assertEquals("parsed " + tag(), replies.first());
        // Bikes come as a parsed reply whose object is the list. Each bike can be found on the
        // user by the name getBtName returns.
        assertEquals(2, ((List<?>) replies.parsed).size());
        assertEquals(2, (int) user.getOwnedBikeNumber());
        assertEquals("EB-000001", user.getCurrentBike().getBtName());
        BikeEntity second = user.getOwnedBike("EB-000002");
        assertEquals("SN-2", second.getBikeSerial());
    }

    @Test
    public void replyNullAlsoMeansNoBikes() {
        // the bike list the app kept from a server that answered "null"
        Cache cache = VolleyRestHelper.getInstance()
                .getRequestQueue(ApplicationSingleton.getApplication().getContext()).getCache();
        // The request queue's cache is initialised before the entry is put into it.
        cache.initialize();
        Cache.Entry kept = new Cache.Entry();
        kept.data = "null".getBytes(StandardCharsets.UTF_8);
        // An infinite ttl and softTtl keep the entry from expiring or needing a refresh, so the
        // logic reads this reply. The key is the server path, the request tag, an underscore and
        // the rider id.
        kept.ttl = kept.softTtl = Long.MAX_VALUE;
        cache.put(ApplicationSingleton.getApplication().getServerPath() + tag() + "_" + rider, kept);
        RulesSupport.Replies replies = new RulesSupport.Replies();
        BikeListLogic.getBikeList(replies);

        // A cached "null" reply is handled the same way as the empty reply 3.
        assertEquals("success " + tag() + " 3", replies.first());
        assertEquals(0, (int) user.getOwnedBikeNumber());
        assertNull(user.getCurrentBike());
    }
}
