package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.text.AppHelpers;

import android.content.Context;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntityV2;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.services.rest.response.PicS3TokenResponse;
import com.talnoria.esocialbike.mobileapp.services.rest.response.RoutePicsGetResponse;
import com.talnoria.esocialbike.mobileapp.services.rest.response.routes.RoutesStatsResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recorded routes: list, details, edit, delete, statistics and pictures (with the S3 token the
 * picture and GPX uploads need). Failures reach onResponseError with the HTTP status, 503 without
 * connection or 2 when the server did not answer.
 */
public class RouteDetailLogic extends BaseLogic {

    /**
     * Values drawn in the route charts.
     */
    public enum RouteDataValues {
        PACE, CADENCE, ELEVATION
    }

    /**
     * Tag under which the route details are reported.
     */
    public static String getRouteDetailEndpoint() {
        return ApplicationSingleton.getApplication().getPath("routesDetailsV2");
    }

    /**
     * Routes of userId, as a List of RouteEntity through onResponseParsed under the tag
     * "routesList" (an empty reply gives an empty list). invalidateCache drops the cached copy
     * first.
     */
    public static void getRouteList(String userId, VolleyResponseListener listener, boolean invalidateCache) {
        final String tag = "routesList";
        String url = BaseLogic.getServerPath() + ApplicationSingleton.getApplication().getPath(tag);
        // Same key as the one the cache invalidation rules rebuild for the current month.
        String cacheSuffix = userId + "_" + DateHelper.firstDayOfMonth(DateHelper.currentMonthAsInt(), DateHelper.currentYear());

        if (invalidateCache) {
            VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(),
                    url + "_" + cacheSuffix);
        }

        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, tag, GENERIC_ERROR);
            return;
        }

        send(HTTP_GET, url, params, cacheSuffix, tag, listener, body -> {
            if (body == null) {
                return new ArrayList<RouteEntity>();
            }
            return new Gson().fromJson(body, new TypeToken<ArrayList<RouteEntity>>() {
            }.getType());
        });
    }

    /**
     * Details of a route, as a RouteEntityV2 through onResponseParsed under the tag
     * getRouteDetailEndpoint().
     */
    public static void getRouteV2Details(String userId, int routeId, VolleyResponseListener listener) {
        String tag = getRouteDetailEndpoint();
        String url = BaseLogic.getServerPath() + tag;

        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            params.put("routeId", routeId);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, tag, GENERIC_ERROR);
            return;
        }

        send(HTTP_GET, url, params, userId + "_" + routeId, tag, listener, RouteEntityV2::fromJson);
    }

    /**
     * Saves the editable values (title, type, severity) of the route. Success is
     * onResponseSuccess under the tag "routeUpdate".
     */
    public static void update(RouteEntityV2 route, VolleyResponseListener listener) {
        final String tag = "routeUpdate";
        String url = BaseLogic.getServerPath() + getRouteDetailEndpoint();

        JSONObject body = new JSONObject();
        try {
            body.put("routeId", route.getId());
            body.put("title", route.getTitle());
            body.put("type", route.getType());
            body.put("severity", route.getSeverity());
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, tag, GENERIC_ERROR);
            return;
        }

        send(HTTP_PUT, url, body, null, tag, listener, null);
    }

    /**
     * Deletes a route of the current user. Success is onResponseSuccess under the tag
     * getPath("routesRemove").
     */
    public static void deleteRoute(Integer routeId, VolleyResponseListener listener) {
        String tag = ApplicationSingleton.getApplication().getPath("routesRemove");
        String url = BaseLogic.getServerPath() + tag;

        JSONObject params = new JSONObject();
        try {
            params.put("routeId", routeId);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, tag, GENERIC_ERROR);
            return;
        }

        send(HTTP_DELETE, url, params, null, tag, listener, null);
    }

    /**
     * Deletes pictures of a route. Success is onResponseSuccess under the tag "deleteRoutePics".
     */
    public static void deleteRouteImages(Integer routeId, List<String> imageIds, VolleyResponseListener listener) {
        final String tag = "deleteRoutePics";
        String url = BaseLogic.getServerPath() + ApplicationSingleton.getApplication().getPath(tag);

        JSONObject body = new JSONObject();
        try {
            body.put("routeId", routeId);
            body.put("ids", new JSONArray(imageIds));
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, tag, GENERIC_ERROR);
            return;
        }

        send(HTTP_POST, url, body, null, tag, listener, null);
    }

    /**
     * Pictures of a route, as a RoutePicsGetResponse through onResponseParsed under the tag
     * "getRoutePics" (null for an empty reply).
     */
    public static void getRoutePics(Integer routeId, VolleyResponseListener listener) {
        final String tag = "getRoutePics";
        String url = BaseLogic.getServerPath() + ApplicationSingleton.getApplication().getPath(tag);

        JSONObject params = new JSONObject();
        try {
            params.put("routeId", routeId);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, tag, GENERIC_ERROR);
            return;
        }

        send(HTTP_GET, url, params, String.valueOf(routeId), tag, listener,
                body -> new Gson().fromJson(body, RoutePicsGetResponse.class));
    }

    /**
     * Adds uploaded pictures (their S3 file names) to a route. Success is onResponseSuccess under
     * the tag "routePics".
     */
    public static void routePics(Integer routeId, String[] fileNames, VolleyResponseListener listener) {
        final String tag = "routePics";
        String url = BaseLogic.getServerPath() + ApplicationSingleton.getApplication().getPath("getRoutePics");

        JSONObject body = new JSONObject();
        try {
            body.put("routeId", routeId);
            JSONArray ids = new JSONArray();
            for (String fileName : fileNames) {
                ids.put(fileName);
            }
            body.put("ids", ids);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, tag, GENERIC_ERROR);
            return;
        }

        send(HTTP_POST, url, body, null, tag, listener, null);
    }

    /**
     * Temporary S3 credentials and count new object ids, as a PicS3TokenResponse through
     * onResponseParsed under the tag "picS3Token".
     */
    public static void picS3Token(int count, VolleyResponseListener listener) {
        final String tag = "picS3Token";
        String url = BaseLogic.getServerPath() + ApplicationSingleton.getApplication().getPath(tag);

        JSONObject params = new JSONObject();
        try {
            params.put("num", count);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, tag, GENERIC_ERROR);
            return;
        }

        send(HTTP_GET, url, params, null, tag, listener,
                body -> new Gson().fromJson(body, PicS3TokenResponse.class));
    }

    /**
     * Per-km statistics of a route (rangeKm km per entry) from the stats server, as a
     * RoutesStatsResponse through onResponseParsed under the tag "routeStats".
     */
    public static void getRouteStats(Integer routeId, int rangeKm, VolleyResponseListener listener) {
        final String tag = "routeStats";
        String url = ApplicationSingleton.getApplication().getStatsServerPath()
                + ApplicationSingleton.getApplication().getPath(tag);

        JSONObject params = new JSONObject();
        try {
            params.put("routeId", routeId);
            params.put("rangeKm", rangeKm);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, tag, GENERIC_ERROR);
            return;
        }

        send(HTTP_GET, url, params, routeId + "_" + rangeKm, tag, listener,
                body -> new Gson().fromJson(body, RoutesStatsResponse.class));
    }

    /**
     * Legend label of a chart value.
     */
    public static String getRouteDataValueLabel(Context context, RouteDataValues value) {
        switch (value) {
            case PACE:
                return context.getString(R.string.route_data_pace);
            case CADENCE:
                return context.getString(R.string.route_data_cadence);
            default:
                return context.getString(R.string.route_data_elevation);
        }
    }

    /**
     * Sends a request for the current user (also sent as requestUserId). With a parser, the body
     * (null when empty) is parsed and handed to onResponseParsed; without, the body reaches
     * onResponseSuccess ("" when empty).
     */
    private static void send(String method, String url, JSONObject params, String cacheSuffix, final String tag,
                             final VolleyResponseListener listener, final BodyParser parser) {
        User user = UserSingleton.get().getUser();
        try {
            params.put("requestUserId", user.getUserId());
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, tag, GENERIC_ERROR);
            return;
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), method,
                url, params, true, user.getApiKey(), user.getUserId(),
                cacheSuffix != null ? cacheSuffix : user.getUserId(), socialRequestPriorityNormal,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), replyHandler(tag, listener, parser));
    }
}
