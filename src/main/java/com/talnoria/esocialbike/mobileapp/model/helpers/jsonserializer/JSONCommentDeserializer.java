/*
 * Builds a CommentEntity from one comment JSON object, mapping id, body, creationDate and
 * username. A missing id becomes 0 and a missing text field becomes null. Any failure, such as a
 * non-object input, is reported to Crashlytics and rethrown as a JsonParseException.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer;

import com.talnoria.esocialbike.mobileapp.model.entities.CommentEntity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class JSONCommentDeserializer implements JsonDeserializer<CommentEntity> {

    @Override
    public CommentEntity deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
            throws JsonParseException {

        final CommentEntity comment = new CommentEntity();

        try {

            // The null check catches only absent keys. An explicit JSON null here throws on
            // getAsInt and fails the whole parse.
            comment.setId(json.getAsJsonObject().get("id") == null ? 0 : json.getAsJsonObject().get("id").getAsInt());

            comment.setBody(json.getAsJsonObject().get("body") == null ? null : json.getAsJsonObject().get("body").getAsString());

            // creationDate is stored through setData.
            comment.setData(json.getAsJsonObject().get("creationDate") == null ? null : json.getAsJsonObject().get("creationDate").getAsString());

            comment.setUsername(json.getAsJsonObject().get("username") != null ? json.getAsJsonObject().get("username").getAsString() : null);

        } catch (final Exception ex) {

            FirebaseCrashlytics.getInstance().recordException(ex);

            throw new JsonParseException("JSONCommentDeserializer - Error parsing CommentEntity");
        }

        return comment;

    }

}
