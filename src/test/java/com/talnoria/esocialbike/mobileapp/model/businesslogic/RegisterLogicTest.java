/*
 * Checks RegisterLogic.register against a stub backend. For an e-mail already on the server, the
 * listener gets a success carrying USER_EXISTS, and neither the server account nor the app's user
 * changes. For a new e-mail it gets "1", and the app user takes the id the server assigned.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

/**
 * Registration as its caller (the registration screen) sees it: the server's 412 for a known
 * e-mail is "user exists" (success "0"), a new account is "1" and becomes the user.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterLogicTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
    }

    @Test
    public void knownEmailIsReportedAsUserExistsAndNothingIsStored() {
        String existing = server.addUser("taken@example.com", "secret", "Ann", "Rider");
        RulesSupport.Replies replies = new RulesSupport.Replies();

        // A taken e-mail with a different password and name. Height 180 and weight 80 are passed
        // as numbers.
        new RegisterLogic().register("taken@example.com", "other", "Bob", "Else", 180.0, 80.0, true, replies);

        assertEquals("success user_register " + RegisterLogic.USER_EXISTS, replies.first());
        // The existing account keeps its id, and no user is set in the app.
        assertEquals(existing, server.userId("taken@example.com"));
        assertNull(UserSingleton.get().getUser());
    }

    @Test
    public void newEmailIsRegisteredAndBecomesTheUser() {
        RulesSupport.Replies replies = new RulesSupport.Replies();

        // Height and weight may be null.
        new RegisterLogic().register("new@example.com", "secret", "Cleo", "New", null, null, true, replies);

        assertEquals("success user_register 1", replies.first());
        String id = server.userId("new@example.com");
        // The new server id becomes the app user's id, and the first name reaches the stored
        // profile.
        assertEquals(id, UserSingleton.get().getUser().getUserId());
        assertEquals("Cleo", server.profile(id).get("firstname").getAsString());
    }
}
