package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.text.AppHelpers;

import android.os.Handler;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.InboxEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.ListInboxEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inbox: messages from the brand and support tickets, with their comments. Listener callbacks
 * carry the path key as tag; failures carry the HTTP status, 503 without connection or 2 when the
 * server did not answer.
 */
public class InboxLogic extends BaseLogic {

    /**
     * Opens a support ticket about the given bike and battery. The handler gets what 0 when the
     * ticket was created, 2 on a server error and 503 without connection.
     */
    public void postNewTicket(String userId, String batterySerial, String bikeSerial, String text, String type,
                              final Handler handler) {
        String url = getServerPath() + ApplicationSingleton.getApplication().getPath("inboxCreateTicket");
        User user = UserSingleton.get().getUser();

        JSONObject body = new JSONObject();
        try {
            body.put("userId", userId);
            body.put("batterySerial", batterySerial);
            body.put("bikeSerial", bikeSerial);
            body.put("text", text != null ? parseCommentBody(text) : null);
            body.put("type", type);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            handler.sendEmptyMessage(SERVER_ERROR);
            return;
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_POST,
                url, body, true, user.getApiKey(), user.getUserId(), user.getUserId(), socialRequestPriorityNormal,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), statusHandler(handler));
    }

    /**
     * Messages and tickets of userId, as a ListInboxEntity through onResponseParsed under the tag
     * "inboxGetList".
     */
    public void getInboxList(String userId, final VolleyResponseListener listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, "inboxGetList", GENERIC_ERROR);
            return;
        }
        send(HTTP_GET, "inboxGetList", params, userId, listener,
                body -> body != null ? new Gson().fromJson(body, ListInboxEntity.class) : null);
    }

    /**
     * Comments of a message or, with isTicket, of a ticket, as a List of InboxEntity through
     * onResponseParsed (empty for an empty reply).
     */
    public void getInboxDetail(int code, boolean isTicket, final VolleyResponseListener listener) {
        String pathKey = isTicket ? "inboxTicketDetail" : "inboxMessageDetail";
        JSONObject params = new JSONObject();
        try {
            params.put("id", code);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, pathKey, GENERIC_ERROR);
            return;
        }
        send(HTTP_GET, pathKey, params, String.valueOf(code), listener, body -> {
            if (body == null) {
                return new ArrayList<InboxEntity>();
            }
            return new Gson().fromJson(body, new TypeToken<ArrayList<InboxEntity>>() {
            }.getType());
        });
    }

    /**
     * Adds a comment to a message or, with isTicket, to a ticket. Success is onResponseSuccess.
     */
    public void postInboxComment(int code, boolean isTicket, String gruppo, String brand, String text,
                                 final VolleyResponseListener listener) {
        String pathKey = isTicket ? "inboxCreateTicketComment" : "inboxCreateMessageComment";
        JSONObject body = new JSONObject();
        try {
            body.put("id", code);
            body.put("gruppo", gruppo);
            body.put("brand", brand);
            body.put("text", text != null ? parseCommentBody(text) : null);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, pathKey, GENERIC_ERROR);
            return;
        }
        send(HTTP_POST, pathKey, body, null, listener, null);
    }

    /**
     * Sends a request to the path key for the current user (sent as requestUserId). With a parser
     * the result reaches onResponseParsed; without, the body reaches onResponseSuccess ("" when
     * empty).
     */
    private void send(String method, final String pathKey, JSONObject params, String cacheSuffix,
                      final VolleyResponseListener listener, final BodyParser parser) {
        User user = UserSingleton.get().getUser();
        try {
            params.put("requestUserId", user.getUserId());
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, pathKey, GENERIC_ERROR);
            return;
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), method,
                getServerPath() + ApplicationSingleton.getApplication().getPath(pathKey), params, true,
                user.getApiKey(), user.getUserId(), cacheSuffix != null ? cacheSuffix : user.getUserId(),
                socialRequestPriorityNormal, ConnectionHelper.isConnected(ApplicationSingleton.getApplication()),
                replyHandler(pathKey, listener, parser));
    }
}
