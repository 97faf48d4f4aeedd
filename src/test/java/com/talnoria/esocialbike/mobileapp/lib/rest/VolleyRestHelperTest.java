package com.talnoria.esocialbike.mobileapp.lib.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Message;

import com.android.volley.Request;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BaseLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.RulesSupport;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

/**
 * Issue 6 (api.md 1.4): the transport contract every logic class reads: what 0 with the HTTP
 * status as an Integer for an error, what 0 with no obj for an empty body, what != 0 when the
 * request was not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class VolleyRestHelperTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
    }

    private Message send(String pathKey, String method, String userId, boolean connected) throws Exception {
        String url = BaseLogic.getServerPath() + ApplicationSingleton.getApplication().getPath(pathKey);
        RulesSupport.Inbox inbox = new RulesSupport.Inbox();
        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication(), method, url,
                new JSONObject().put("userId", userId), true, "key", userId, userId, Request.Priority.NORMAL,
                connected, inbox);
        return inbox.first();
    }

    @Test
    public void httpErrorArrivesAsItsStatus() throws Exception {
        Message reply = send("loginPrivacy_policy", "GET", "no-such-user", true);
        assertEquals(BaseLogic.RESPONSE_RECEIVED, reply.what);
        assertEquals(Integer.valueOf(404), reply.obj);
    }

    @Test
    public void emptyBodyArrivesAsNoObject() throws Exception {
        String rider = server.addUser("rider@example.com", "secret", "Ann", "Rider");
        Message reply = send("loginUpdate_privacy_version", "POST", rider, true);
        assertEquals(BaseLogic.RESPONSE_RECEIVED, reply.what);
        assertNull(reply.obj);
    }

    @Test
    public void requestWithoutConnectionIsNotSent() throws Exception {
        int before = server.requestLog().size();
        Message reply = send("loginPrivacy_policy", "GET", "anyone", false);
        assertEquals(BaseLogic.CONNECTION_FAILED, reply.what);
        assertEquals(before, server.requestLog().size());
    }
}
