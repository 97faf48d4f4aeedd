/*
 * Reads and saves the current user's push-notification flags over REST. The URL is getServerPath
 * plus an app path key, and the user's API key and id go with each request through the shared
 * VolleyRestHelper. Each reply lands on a private Handler that turns the status string into a
 * message for the caller's handler: 500 becomes SERVER_ERROR, the CONNECTION_FAILED code is passed
 * on, 404, 401 and 405 send nothing, and other replies count as a result. After a save is
 * accepted, cached responses of each route listed under the "pushSettings.toInvalidate" config key
 * are evicted.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.text.AppHelpers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Cache;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and updates the push notification settings of the current user
 */
public class PushNotificationsLogic extends BaseLogic {

  public PushNotificationsLogic() {
  }

  /**
   * Sends the user id as the body of a GET. The caller's handler gets SERVER_ERROR,
   * CONNECTION_FAILED, or a message with what 0 whose obj is the reply string. For 404, 401, 405,
   * or a reply with no object, it gets no message at all.
   */
  public void getPushNotificationPermissions(final Handler handler) {
    String serverPath = getServerPath();
    String path = AppHelpers.appendAppPath(mApp, "pushGetSettings", new StringBuilder(serverPath));

    JSONObject body = new JSONObject();
    try {
      // A JSONException is only recorded to Crashlytics; the request below is still sent, with the
      // body holding whatever was put before the failure.
      body.put("userId", UserSingleton.get().getUser().getUserId());
    } catch (JSONException e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    }

    // Connectivity is sampled once, here, and passed to the helper with the request; the current
    // user id fills two argument slots.
    VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), "GET",
      path, body, true,
      AppHelpers.getCurrentUserApiKey(), AppHelpers.getCurrentUserId(), AppHelpers.getCurrentUserId(),
      socialRequestPriorityNormal, ConnectionHelper.isConnected(mApp), new Handler() {
        @Override
        public void handleMessage(Message inputMessage) {
          super.handleMessage(inputMessage);

          // Messages with another what, or with no obj, are ignored by this getter. obj is turned
          // into a string so numeric codes and text replies compare the same way, e.g. an Integer
          // 500 becomes "500" and matches HTTP_INTERNAL_ERROR.
          if (inputMessage.what == RESPONSE_RECEIVED && inputMessage.obj != null) {
            String code = String.valueOf(inputMessage.obj);
            if (code.equals(String.valueOf(HttpsURLConnection.HTTP_INTERNAL_ERROR))) {
              handler.sendEmptyMessage(SERVER_ERROR);
            } else if (code.equals(String.valueOf(CONNECTION_FAILED))) {
              handler.sendEmptyMessage(CONNECTION_FAILED);
            } else if (code.equals(String.valueOf(HttpsURLConnection.HTTP_NOT_FOUND)) ||
              code.equals(String.valueOf(HttpsURLConnection.HTTP_UNAUTHORIZED)) ||
              code.equals(String.valueOf(HttpsURLConnection.HTTP_BAD_METHOD))) {
              // these responses are ignored
            } else {
              // Any reply not matched above, including one that holds data, reaches the caller as
              // what 0 with the string in obj; parsing it is left to the caller.
              handler.obtainMessage(0, code).sendToTarget();
            }
          }
        }
      });
  }

  /**
   * POSTs the user id and the four flags. Unlike the getter, success sends RESPONSE_RECEIVED with
   * no payload, and it also fires when the reply has no object. Each success then clears cached
   * responses.
   */
  public void setPushNotificationPermissions(final Handler handler,
                                             final boolean allowComment,
                                             final boolean allowMessage,
                                             final boolean allowWarranty,
                                             final boolean allowFollower) {
    String serverPath = getServerPath();
    String path = AppHelpers.appendAppPath(mApp, "pushSettings", new StringBuilder(serverPath));

    JSONObject body = new JSONObject();
    try {
      body.put("userId", UserSingleton.get().getUser().getUserId());

      body.put("allowComment", allowComment);
      body.put("allowMessage", allowMessage);
      body.put("allowWarranty", allowWarranty);
      body.put("allowFollower", allowFollower);
    } catch (JSONException e) {
      // On a JSONException the flags after the failing put are missing from the body, yet the
      // request is still sent.
      FirebaseCrashlytics.getInstance().recordException(e);
    }

    VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), "POST",
      path, body, true,
      AppHelpers.getCurrentUserApiKey(), AppHelpers.getCurrentUserId(), AppHelpers.getCurrentUserId(),
      socialRequestPriorityNormal, ConnectionHelper.isConnected(mApp), new Handler() {
        @Override
        public void handleMessage(Message inputMessage) {
          super.handleMessage(inputMessage);

          if (inputMessage.what == RESPONSE_RECEIVED && inputMessage.obj != null) {
            String code = String.valueOf(inputMessage.obj);
            if (code.equals(String.valueOf(HttpsURLConnection.HTTP_INTERNAL_ERROR))) {
              handler.sendEmptyMessage(SERVER_ERROR);
            } else if (code.equals(String.valueOf(CONNECTION_FAILED))) {
              handler.sendEmptyMessage(CONNECTION_FAILED);
            } else if (code.equals(String.valueOf(HttpsURLConnection.HTTP_NOT_FOUND)) ||
              code.equals(String.valueOf(HttpsURLConnection.HTTP_UNAUTHORIZED)) ||
              code.equals(String.valueOf(HttpsURLConnection.HTTP_BAD_METHOD))) {
              // these responses are ignored
            } else {
              // The caller is told of success before any cache entry is evicted; the eviction
              // below runs in this same handler call.
              handler.sendEmptyMessage(RESPONSE_RECEIVED);
              // Each configured route is matched by substring and the first matching branch wins,
              // so a route containing both "explore" and "details" takes the explore branch. Keys
              // join the server path, the route and the user id with "_".
              for (String routeToInvalidate : mApp.getReader().getArrayFromKey("pushSettings.toInvalidate")) {
                if (routeToInvalidate.contains("explore")) {
                  Cache.Entry entry;
                  Cache cache = VolleyRestHelper.getInstance().getRequestQueue(ApplicationSingleton.getApplication().getContext()).getCache();
                  // Explore results are cached per page as ..._<userId>_<page>. Pages 1 to 99 are
                  // checked in order and the loop stops at the first missing one; e.g. with pages
                  // 1 to 3 cached for user 42, keys ending _42_1 to _42_3 are evicted and the miss
                  // on _42_4 ends the loop.
                  for (int i = 1; i < 100; i++) {
                    entry = cache.get(getServerPath() + routeToInvalidate + "_" + UserSingleton.get().getUser().getUserId() + "_" + i);

                    if (entry == null) {
                      break;
                    } else {
                      VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), getServerPath() + routeToInvalidate + "_" + UserSingleton.get().getUser().getUserId() + "_" + i);
                    }
                  }
                } else if (routeToInvalidate.contains("routes/list")) {
                  // Route lists are keyed by month: the user key gets "_" plus the timestamp of
                  // the first day of the current month from DateHelper. Only the current month's
                  // entry is evicted, and earlier months stay cached.
                  String key = getServerPath() + routeToInvalidate + "_" + UserSingleton.get().getUser().getUserId();
                  Integer currentMonth = DateHelper.currentMonthAsInt();
                  Integer currentYear = DateHelper.currentYear();
                  String monthTimestamp = String.valueOf(DateHelper.firstDayOfMonth(currentMonth, currentYear));
                  key += "_" + monthTimestamp;
                  VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), key);
                } else if (routeToInvalidate.contains("bike/details")) {
                  // The int array from cacheDao supplies two parts. Element 1 is appended after
                  // the route and "_" to form the key prefix, and element 0 is passed separately
                  // to AppHelpers.invalidateVolleyCache, which completes the eviction.
                  int[] result = cacheDao.getContentIdAndUserId(3);
                  VolleyRestHelper volleyRestHelper = VolleyRestHelper.getInstance();
                  Context context = ApplicationSingleton.getApplication().getContext();
                  StringBuilder keyBuilder = new StringBuilder();
                  AppHelpers.appendServerPathAndStrings(keyBuilder, routeToInvalidate, "_");
                  AppHelpers.invalidateVolleyCache(keyBuilder.append(result[1]).append("_"), result[0],
                    volleyRestHelper, context);
                } else if (routeToInvalidate.contains("achievements/details")) {
                  // Same key build as the bike branch, with argument 1 passed to cacheDao.
                  int[] result = cacheDao.getContentIdAndUserId(1);
                  VolleyRestHelper volleyRestHelper = VolleyRestHelper.getInstance();
                  Context context = ApplicationSingleton.getApplication().getContext();
                  StringBuilder keyBuilder = new StringBuilder();
                  AppHelpers.appendServerPathAndStrings(keyBuilder, routeToInvalidate, "_");
                  AppHelpers.invalidateVolleyCache(keyBuilder.append(result[1]).append("_"), result[0],
                    volleyRestHelper, context);
                } else if (routeToInvalidate.contains("routes/details")) {
                  // Same again, with argument 2.
                  int[] result = cacheDao.getContentIdAndUserId(2);
                  VolleyRestHelper volleyRestHelper = VolleyRestHelper.getInstance();
                  Context context = ApplicationSingleton.getApplication().getContext();
                  StringBuilder keyBuilder = new StringBuilder();
                  AppHelpers.appendServerPathAndStrings(keyBuilder, routeToInvalidate, "_");
                  AppHelpers.invalidateVolleyCache(keyBuilder.append(result[1]).append("_"), result[0],
                    volleyRestHelper, context);
                } else {
                  // Any other route has a single cache key per user, server path + route + "_" +
                  // userId, evicted directly.
                  VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), getServerPath() + routeToInvalidate + "_" + UserSingleton.get().getUser().getUserId());
                }
              }
            }
          } else if (inputMessage.what == RESPONSE_RECEIVED) {
            // A reply with no object also counts as a successful save: the caller gets
            // RESPONSE_RECEIVED, and the configured routes are evicted by the same rules as above.
            handler.sendEmptyMessage(RESPONSE_RECEIVED);
            for (String routeToInvalidate : mApp.getReader().getArrayFromKey("pushSettings.toInvalidate")) {
              if (routeToInvalidate.contains("explore")) {
                Cache.Entry entry;
                Cache cache = VolleyRestHelper.getInstance().getRequestQueue(ApplicationSingleton.getApplication().getContext()).getCache();
                for (int i = 1; i < 100; i++) {
                  entry = cache.get(getServerPath() + routeToInvalidate + "_" + UserSingleton.get().getUser().getUserId() + "_" + i);

                  if (entry == null) {
                    break;
                  } else {
                    VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), getServerPath() + routeToInvalidate + "_" + UserSingleton.get().getUser().getUserId() + "_" + i);
                  }
                }
              } else if (routeToInvalidate.contains("routes/list")) {
                String key = getServerPath() + routeToInvalidate + "_" + UserSingleton.get().getUser().getUserId();
                Integer currentMonth = DateHelper.currentMonthAsInt();
                Integer currentYear = DateHelper.currentYear();
                String monthTimestamp = String.valueOf(DateHelper.firstDayOfMonth(currentMonth, currentYear));
                key += "_" + monthTimestamp;
                VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), key);
              } else if (routeToInvalidate.contains("bike/details")) {
                int[] result = cacheDao.getContentIdAndUserId(3);
                VolleyRestHelper volleyRestHelper = VolleyRestHelper.getInstance();
                Context context = ApplicationSingleton.getApplication().getContext();
                StringBuilder keyBuilder = new StringBuilder();
                AppHelpers.appendServerPathAndStrings(keyBuilder, routeToInvalidate, "_");
                AppHelpers.invalidateVolleyCache(keyBuilder.append(result[1]).append("_"), result[0],
                  volleyRestHelper, context);
              } else if (routeToInvalidate.contains("achievements/details")) {
                int[] result = cacheDao.getContentIdAndUserId(1);
                VolleyRestHelper volleyRestHelper = VolleyRestHelper.getInstance();
                Context context = ApplicationSingleton.getApplication().getContext();
                StringBuilder keyBuilder = new StringBuilder();
                AppHelpers.appendServerPathAndStrings(keyBuilder, routeToInvalidate, "_");
                AppHelpers.invalidateVolleyCache(keyBuilder.append(result[1]).append("_"), result[0],
                  volleyRestHelper, context);
              } else if (routeToInvalidate.contains("routes/details")) {
                int[] result = cacheDao.getContentIdAndUserId(2);
                VolleyRestHelper volleyRestHelper = VolleyRestHelper.getInstance();
                Context context = ApplicationSingleton.getApplication().getContext();
                StringBuilder keyBuilder = new StringBuilder();
                AppHelpers.appendServerPathAndStrings(keyBuilder, routeToInvalidate, "_");
                AppHelpers.invalidateVolleyCache(keyBuilder.append(result[1]).append("_"), result[0],
                  volleyRestHelper, context);
              } else {
                VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), getServerPath() + routeToInvalidate + "_" + UserSingleton.get().getUser().getUserId());
              }
            }
          }
        }
      });
  }


}
