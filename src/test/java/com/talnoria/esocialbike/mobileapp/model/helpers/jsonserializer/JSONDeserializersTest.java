package com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.CommentEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.NotificationEntity;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import stubserver.BackendServer;

/**
 * Issue 4: the deserialisers that the bike list (J bikes), the post comments and the social
 * notifications are read through, on the JSON the replacement server answers with.
 */
public class JSONDeserializersTest {

    private static final String API = BackendServer.URL + "/api/";

    private BackendServer server;
    private String owner;
    private String friend;

    @Before
    public void setUp() {
        server = BackendServer.start();
        server.reset();
        owner = server.addUser("owner@example.com", "secret", "Ann", "Rider");
        friend = server.addUser("friend@example.com", "secret", "Bob", "Friend");
    }

    private static String call(String method, String pathAndQuery, String jsonBody) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(API + pathAndQuery).openConnection();
        connection.setRequestMethod(method);
        if (jsonBody != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, connection.getResponseCode());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return body.toString("UTF-8");
    }

    @Test
    public void bikeListGivesIdsSerialKmFromMetresAndServices() throws IOException {
        String bikeId = server.addBike(owner, "SN-100", "EB-0A1B2C", "E-CITY-28");
        call("POST", "navigation/end", "{\"requestUserId\":\"" + owner + "\",\"saveData\":true,\"km\":250123,\"time\":3600}");

        List<BikeEntity> bikes = new GsonBuilder()
                .registerTypeAdapter(BikeEntity.class, new JSONBikeEntityDeserializer()).create()
                .fromJson(call("GET", "bike/list?userId=" + owner, null), new TypeToken<List<BikeEntity>>() {
                }.getType());

        assertEquals(1, bikes.size());
        BikeEntity bike = bikes.get(0);
        assertEquals(bikeId, bike.getId());
        assertEquals("SN-100", bike.getBikeSerial());
        assertEquals("EB-0A1B2C", bike.getBtName());
        assertEquals(250.123, bike.getKm(), 0.0);
        assertEquals(2, (int) bike.getCo2());
        assertEquals(3600, (int) bike.getTime());
        assertTrue(bike.isCurrentBike());
        assertEquals(Arrays.asList(1, 1, 1, 1, 0, 0, 0, 0, 0, 0), bike.getBoardServices());
    }

    @Test
    public void commentsOfAPostGiveIdBodyDateAndAuthor() throws IOException {
        String content = server.addContent(owner, "ACHIEVEMENT", null, "First 100 km");
        call("POST", "social/comment", "{\"contentId\":\"" + content + "\",\"userId\":\"" + friend
                + "\",\"body\":\"Well done\"}");

        String reply = call("GET", "social/comments?contentId=" + content, null);
        CommentEntity comment = new GsonBuilder()
                .registerTypeAdapter(CommentEntity.class, new JSONCommentDeserializer()).create()
                .fromJson(JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("list").get(0),
                        CommentEntity.class);

        // CommentEntity has no getters (nothing reads it yet): its fields as Gson sees them
        JsonObject fields = new Gson().toJsonTree(comment).getAsJsonObject();
        assertTrue(fields.get("id").getAsInt() > 0);
        assertEquals("Well done", fields.get("body").getAsString());
        assertTrue(Long.parseLong(fields.get("data").getAsString()) * 1000 <= System.currentTimeMillis());
        assertTrue(fields.get("username").getAsString().contains("Bob"));
    }

    @Test
    public void notificationsGiveTypeSenderAndBlockFlags() throws IOException {
        server.addNotification(owner, 17, "Bob wants to follow you", friend);

        List<NotificationEntity> list = new GsonBuilder()
                .registerTypeAdapter(NotificationEntity.class, new JSONNotificationEntityDeserializer()).create()
                .fromJson(call("GET", "notifications/list?userId=" + owner, null),
                        new TypeToken<List<NotificationEntity>>() {
                        }.getType());

        assertEquals(1, list.size());
        NotificationEntity notification = list.get(0);
        assertEquals(17, notification.getType());
        assertEquals("Bob wants to follow you", notification.getMsg());
        assertEquals(friend, notification.getUserId());
        assertEquals(friend, notification.getUserStatusOwnerId());
        assertFalse(notification.isDownload());
        assertFalse(notification.getYouBlocked());
        assertNull(notification.getContentId());
    }
}
