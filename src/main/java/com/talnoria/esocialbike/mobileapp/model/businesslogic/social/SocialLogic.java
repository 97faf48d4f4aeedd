package com.talnoria.esocialbike.mobileapp.model.businesslogic.social;

import app.text.AppHelpers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BaseLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialCommentListResponse;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentBean;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentDetailResponse;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentListResponse;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialLikeListResponse;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.YoutubeVideoByChannelResponse;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.NotificationEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer.JSONNotificationEntityDeserializer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Social requests: posts, comments, likes, followers, notifications, user search, sharing and the
 * video channel. Lists are paged with a 1-based start index and an end index. Every request is
 * made for the current user (sent as requestUserId) and reports under its path key; failures reach
 * onResponseError with the HTTP status, 503 without connection or 2 when the server did not
 * answer.
 */
public class SocialLogic extends BaseLogic {

    /**
     * Posts of authorId, items offset to limit, as a SocialContentListResponse through
     * onResponseParsed.
     */
    public void getContentList(String authorId, int offset, int limit, VolleyResponseListener listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("authorId", authorId);
            params.put("offset", offset);
            params.put("limit", limit);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, "socialContentList", GENERIC_ERROR);
            return;
        }
        send(HTTP_GET, "socialContentList", params, authorId + "_" + offset + "_" + limit, listener,
                body -> new Gson().fromJson(body, SocialContentListResponse.class));
    }

    /**
     * Users following userId (following false) or followed by userId (following true), items page
     * to pageSize, as SocialSearchUserDTO text through onResponseSuccess.
     */
    public void getFollow(String myUserId, String userId, boolean following, int page, int pageSize,
                          VolleyResponseListener listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("requestUserId", myUserId);
            params.put("userId", userId);
            params.put("following", following);
            params.put("page", page);
            params.put("pageSize", pageSize);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, "socialFollow", GENERIC_ERROR);
            return;
        }
        send(HTTP_GET, "socialFollow", params, userId + "_" + following + "_" + page + "_" + pageSize, listener, null);
    }

    /**
     * Users who liked a post, items page to pageSize, as a SocialLikeListResponse through
     * onResponseParsed.
     */
    public void getLikeList(String userId, String contentId, int page, int pageSize, VolleyResponseListener listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("requestUserId", userId);
            params.put("contentId", contentId);
            params.put("page", page);
            params.put("pageSize", pageSize);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, "socialLike", GENERIC_ERROR);
            return;
        }
        send(HTTP_GET, "socialLike", params, contentId + "_" + page + "_" + pageSize, listener,
                body -> new Gson().fromJson(body, SocialLikeListResponse.class));
    }

    /**
     * Videos of a YouTube channel, as a YoutubeVideoByChannelResponse through onResponseParsed.
     */
    public void getYoutubeVideos(String channelId, VolleyResponseListener listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("channelId", channelId);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, "videoChannelList", GENERIC_ERROR);
            return;
        }
        send(HTTP_GET, "videoChannelList", params, channelId, listener,
                body -> new Gson().fromJson(body, YoutubeVideoByChannelResponse.class));
    }

    /**
     * Users whose name matches text, items page to pageSize, among all users (firstTab) or among
     * the Facebook friends, as SocialSearchUserDTO text through onResponseSuccess.
     */
    public void searchUser(String userId, int page, int pageSize, String text, boolean firstTab,
                           VolleyResponseListener listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("requestUserId", userId);
            params.put("page", page);
            params.put("pageSize", pageSize);
            params.put("text", text);
            params.put("facebookFriends", !firstTab);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, "social_user", GENERIC_ERROR);
            return;
        }
        send(HTTP_GET, "social_user", params, text + "_" + firstTab + "_" + page + "_" + pageSize, listener, null);
    }

    /**
     * Comments of a post, items page to pageSize, as a SocialCommentListResponse through
     * onResponseParsed.
     */
    public void getCommentList(String userId, String contentId, int page, int pageSize, VolleyResponseListener listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("requestUserId", userId);
            params.put("contentId", contentId);
            params.put("page", page);
            params.put("pageSize", pageSize);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, "socialCommentList", GENERIC_ERROR);
            return;
        }
        send(HTTP_GET, "socialCommentList", params, contentId + "_" + page + "_" + pageSize, listener,
                body -> new Gson().fromJson(body, SocialCommentListResponse.class));
    }

    /**
     * One post, as a SocialContentDetailResponse through onResponseParsed.
     */
    public void getContentDetail(String userId, String contentId, VolleyResponseListener listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("requestUserId", userId);
            params.put("contentId", contentId);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, "socialContent", GENERIC_ERROR);
            return;
        }
        send(HTTP_GET, "socialContent", params, contentId, listener,
                body -> new Gson().fromJson(body, SocialContentDetailResponse.class));
    }

    /**
     * Notifications of userId (likes, comments, follow requests...), as a List of
     * NotificationEntity through onResponseParsed.
     */
    public void getNotificationList(String userId, VolleyResponseListener listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, "notificationsList", GENERIC_ERROR);
            return;
        }
        send(HTTP_GET, "notificationsList", params, userId, listener,
                body -> new GsonBuilder()
                        .registerTypeAdapter(NotificationEntity.class, new JSONNotificationEntityDeserializer())
                        .create()
                        .fromJson(body, new TypeToken<ArrayList<NotificationEntity>>() {
                        }.getType()));
    }

    /**
     * Follows (follow true) or stops following userId, or withdraws a pending request. Success is
     * onResponseSuccess.
     */
    public void setFollow(String userId, boolean follow, VolleyResponseListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("userId", userId);
            body.put("follow", follow);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, "socialSetFollow", GENERIC_ERROR);
            return;
        }
        send(HTTP_POST, "socialSetFollow", body, null, listener, null);
    }

    /**
     * Likes a post, or removes the like when alreadyLiked. Success is onResponseSuccess.
     */
    public void setLike(String userId, String contentId, boolean alreadyLiked, VolleyResponseListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("userId", userId);
            body.put("contentId", contentId);
            body.put("like", !alreadyLiked);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, "socialLike", GENERIC_ERROR);
            return;
        }
        send(HTTP_POST, "socialLike", body, null, listener, null);
    }

    /**
     * Publishes a post about a route (resourceId = route id) or a bike (resourceId = bike serial).
     * Success is onResponseSuccess.
     */
    public void shareContent(String resourceId, SocialContentBean.ContentType contentType, String description,
                             VolleyResponseListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("resourceId", resourceId);
            body.put("contentType", contentType.name());
            body.put("description", description);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, "socialContent", GENERIC_ERROR);
            return;
        }
        send(HTTP_POST, "socialContent", body, null, listener, null);
    }

    /**
     * Sends a request to the path key for the current user. With a parser, a non-empty body is
     * parsed and handed to onResponseParsed (an empty one is an error); without, the body reaches
     * onResponseSuccess ("" when empty).
     */
    private void send(String method, final String pathKey, JSONObject params, String cacheSuffix,
                      final VolleyResponseListener listener, final BodyParser parser) {
        User user = UserSingleton.get().getUser();
        String url = getServerPath() + ApplicationSingleton.getApplication().getPath(pathKey);
        try {
            if (!params.has("requestUserId")) {
                params.put("requestUserId", user.getUserId());
            }
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, pathKey, GENERIC_ERROR);
            return;
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), method,
                url, params, true, user.getApiKey(), user.getUserId(),
                cacheSuffix != null ? user.getUserId() + "_" + cacheSuffix : user.getUserId(), socialRequestPriorityNormal,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what != RESPONSE_RECEIVED) {
                            listener.onResponseError(pathKey, msg.what);
                        } else if (msg.obj instanceof Integer) {
                            listener.onResponseError(pathKey, (Integer) msg.obj);
                        } else if (parser == null) {
                            listener.onResponseSuccess(pathKey, msg.obj != null ? (String) msg.obj : "");
                        } else if (msg.obj == null) {
                            listener.onResponseError(pathKey, RESPONSE_RECEIVED_EMPTY);
                        } else {
                            Object parsed;
                            try {
                                parsed = parser.parse((String) msg.obj);
                            } catch (JsonParseException e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                listener.onResponseError(pathKey, GENERIC_ERROR);
                                return;
                            }
                            listener.onResponseParsed(pathKey, parsed);
                        }
                    }
                });
    }
}
