package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

/**
 * The privacy check after login. An empty reply means nothing to accept (the app goes on to the
 * home page); a new policy version gives a non-empty reply (the consent screen opens).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginLogicTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
    }

    @Test
    public void privacyCheckIsEmptyUntilANewPolicyIsPublished() {
        RulesSupport.logIn(server.addUser("rider@example.com", "secret", "Ann", "Rider"));
        RulesSupport.Replies accepted = new RulesSupport.Replies();
        LoginLogic.get().getPrivacyPolicy(accepted);
        assertEquals("success loginPrivacy_policy ", accepted.first());

        server.setPrivacyPolicyVersion(7);
        RulesSupport.Replies pending = new RulesSupport.Replies();
        LoginLogic.get().getPrivacyPolicy(pending);
        String reply = pending.first();
        assertTrue(reply, reply.startsWith("success loginPrivacy_policy ") && reply.contains("7"));
    }
}
