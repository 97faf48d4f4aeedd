package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.text.AppHelpers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.UpdateUserDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer.JSON;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and updates user profiles. Both requests use the "update_user" path (GET reads, PUT
 * updates) and report under the tag getPath("update_user"): the profile as a User through
 * onResponseParsed, an empty reply through onResponseSuccess(tag, ""), failures through
 * onResponseError (HTTP status, 503 without connection, 2 when the server did not answer).
 * <p>
 * The current user's own profile replaces the user in UserSingleton; the values the server does
 * not send (password, api key, the bikes known to the app) are kept.
 */
public class PersonalPageLogic extends BaseLogic {

    private static final String PATH_KEY = "update_user";

    /**
     * Gets the profile of userId. With invalidateCache set the cached copy is dropped first.
     */
    public void getPersonalPage(final String userId, boolean invalidateCache, final VolleyResponseListener listener) {
        final String tag = ApplicationSingleton.getApplication().getPath(PATH_KEY);
        String url = getServerPath() + tag;
        User user = UserSingleton.get().getUser();

        if (invalidateCache) {
            VolleyRestHelper.getInstance().removeCache(ApplicationSingleton.getApplication().getContext(), url + "_" + userId);
        }

        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            params.put("requestUserId", user.getUserId());
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, tag, GENERIC_ERROR);
            return;
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_GET,
                url, params, true, user.getApiKey(), user.getUserId(), userId, socialRequestPriorityNormal,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()),
                profileHandler(tag, userId, true, listener));
    }

    /**
     * Sends the fields set in the DTO (only its @Expose fields; the api key travels as credential).
     */
    public void updateProfile(UpdateUserDTO dto, boolean background, final VolleyResponseListener listener) {
        updateProfile(dto, background, false, listener);
    }

    /**
     * Sends the fields set in the DTO. background sends it with low priority; with silent set the
     * returned profile only reaches the listener and does not replace the stored user.
     */
    public void updateProfile(UpdateUserDTO dto, boolean background, boolean silent,
                              final VolleyResponseListener listener) {
        final String tag = ApplicationSingleton.getApplication().getPath(PATH_KEY);
        String url = getServerPath() + tag;

        JSONObject body;
        try {
            body = new JSONObject(JSON.serialize(dto, false, true));
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, tag, GENERIC_ERROR);
            return;
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_PUT,
                url, body, true, dto.getApiKey(), dto.getUserId(), dto.getUserId(),
                background ? socialRequestPriorityLow : socialRequestPriorityNormal,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()),
                profileHandler(tag, dto.getUserId(), !silent, listener));
    }

    /**
     * Handler turning a profile reply into a User. When the profile is the current user's and
     * store is set, the user replaces the stored one and the personal page counts as obtained.
     */
    private static Handler profileHandler(final String tag, final String profileUserId, final boolean store,
                                          final VolleyResponseListener listener) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what != RESPONSE_RECEIVED) {
                    listener.onResponseError(tag, msg.what);
                } else if (msg.obj instanceof Integer) {
                    listener.onResponseError(tag, (Integer) msg.obj);
                } else if (msg.obj == null) {
                    listener.onResponseSuccess(tag, "");
                } else {
                    User profile;
                    User current = UserSingleton.get().getUser();
                    boolean own = current != null && profileUserId != null && profileUserId.equals(current.getUserId());
                    try {
                        JsonObject json = JsonParser.parseString((String) msg.obj).getAsJsonObject();
                        profile = own ? mergeWithStoredUser(current, json) : userGson().fromJson(json, User.class);
                    } catch (JsonParseException | IllegalStateException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        listener.onResponseError(tag, GENERIC_ERROR);
                        return;
                    }

                    if (own && store) {
                        UserSingleton.get().setUser(profile);
                        SharedPreferenceManager.get().save("PERSONAL_PAGE_OBTAINED", true);
                    }
                    listener.onResponseParsed(tag, profile);
                }
            }
        };
    }

    /**
     * The stored user with every value of the server profile written over it.
     */
    private static User mergeWithStoredUser(User stored, JsonObject profile) {
        Gson gson = userGson();
        JsonObject merged = gson.toJsonTree(stored).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : profile.entrySet()) {
            merged.add(entry.getKey(), entry.getValue());
        }
        return gson.fromJson(merged, User.class);
    }

    /**
     * Profile dates are server dates (yyyy-MM-dd).
     */
    private static Gson userGson() {
        return new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
    }
}
