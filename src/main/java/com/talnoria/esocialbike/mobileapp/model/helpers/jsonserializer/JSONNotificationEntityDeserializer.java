/*
 * Builds a NotificationEntity from a Gson JSON object by copying every known key that is present
 * into its matching setter, so keys that are absent leave the entity's defaults untouched. Each
 * value is read as a string, except type, which is read as an int, and the two block flags, which
 * are read as booleans. The download flag is derived from a string comparison. The non-null checks
 * catch only keys that are missing from the object, not keys whose JSON value is null.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer;

import com.talnoria.esocialbike.mobileapp.model.entities.NotificationEntity;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Custom Notification Entity JSON deserializer. Used for Gson deserialization.
 */
public class JSONNotificationEntityDeserializer implements JsonDeserializer<NotificationEntity> {

	/**
	 * JSON key names used for lookup. Gson matches object keys exactly and is case-sensitive, so
	 * these must equal the server's field names.
	 */
	private static final String CONTENT_ID = "contentId";
	private static final String CREATION_DATE = "creationDate";
	private static final String DOWNLOAD = "download";
	private static final String ID = "id";
	private static final String MSG = "msg";
	private static final String TYPE = "type";
	private static final String USER_ID = "userId";
	private static final String USER_STATUS_OWNER_ID = "userStatusOwnerId";
	private static final String USER_STATUS_OWNER_USERNAME = "userStatusOwnerUsername";
	private static final String YOU_BLOCKED = "youBlocked";
	private static final String YOU_BLOCKER = "youBlocker";
	private static final String IMAGE_LINK = "imageLink";

	@Override
	public NotificationEntity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

		// Any field whose key is absent keeps whatever value the entity's no-argument constructor
		// gives it.
		NotificationEntity notification = new NotificationEntity();

		// getAsJsonObject throws IllegalStateException if the element is not a JSON object, so a
		// non-object payload fails here.
		if (json.getAsJsonObject().get(CONTENT_ID) != null) {
			notification.setContentId(json.getAsJsonObject().get(CONTENT_ID).getAsString());
		}

		if (json.getAsJsonObject().get(CREATION_DATE) != null) {
			notification.setCreationDate(json.getAsJsonObject().get(CREATION_DATE).getAsString());
		}

		if (json.getAsJsonObject().get(DOWNLOAD) != null) {
			// Download is true only when the string form is exactly "1". A JSON number 1 also
			// yields "1" and gives true, while "0", "true" and 2 all give false.
			notification.setDownload("1".equals(json.getAsJsonObject().get(DOWNLOAD).getAsString()));
		}

		if (json.getAsJsonObject().get(ID) != null) {
			notification.setId(json.getAsJsonObject().get(ID).getAsString());
		}

		if (json.getAsJsonObject().get(MSG) != null) {
			notification.setMsg(json.getAsJsonObject().get(MSG).getAsString());
		}

		if (json.getAsJsonObject().get(TYPE) != null) {
			// getAsInt also parses numeric strings, so "3" becomes 3. A non-numeric string throws
			// NumberFormatException.
			notification.setType(json.getAsJsonObject().get(TYPE).getAsInt());
		}

		if (json.getAsJsonObject().get(USER_ID) != null) {
			notification.setUserId(json.getAsJsonObject().get(USER_ID).getAsString());
		}

		if (json.getAsJsonObject().get(USER_STATUS_OWNER_ID) != null) {
			notification.setUserStatusOwnerId(json.getAsJsonObject().get(USER_STATUS_OWNER_ID).getAsString());
		}

		if (json.getAsJsonObject().get(USER_STATUS_OWNER_USERNAME) != null) {
			notification.setUserStatusOwnerUsername(json.getAsJsonObject().get(USER_STATUS_OWNER_USERNAME).getAsString());
		}

		if (json.getAsJsonObject().get(YOU_BLOCKED) != null) {
			// getAsBoolean on a string uses Boolean.parseBoolean, so "true" gives true but "1"
			// gives false. This is the opposite rule to download.
			notification.setYouBlocked(json.getAsJsonObject().get(YOU_BLOCKED).getAsBoolean());
		}

		if (json.getAsJsonObject().get(YOU_BLOCKER) != null) {
			notification.setYouBlocker(json.getAsJsonObject().get(YOU_BLOCKER).getAsBoolean());
		}

		if (json.getAsJsonObject().get(IMAGE_LINK) != null) {
			notification.setImageLink(json.getAsJsonObject().get(IMAGE_LINK).getAsString());
		}

		return notification;
	}
}
