/*
 * Posts a share of one content item to the server and passes the outcome to the caller's Handler.
 * The URL comes from an app-path entry and the JSON body from the arguments, and the request goes
 * through the shared Volley helper, which answers on an inner Handler. When the reply carries no
 * payload, the caller is told the share succeeded. Then every cache key listed under the
 * shareContent.toInvalidate setting is evicted, each in a path shape chosen by which fragment the
 * key contains.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.text.AppHelpers;

import android.os.Handler;
import android.os.Message;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class ShareLogic extends BaseLogic {

    //----------------------------------------------------------------------------------------------
    //    PUBLIC METHODS
    //----------------------------------------------------------------------------------------------

    /**
     * Shares the {@code contentKey} for the {@code userId}, then invalidates the cached
     * requests listed under "shareContent.toInvalidate".
     */
    public void shareContent(final String contentKey, final String userId, boolean sentToFriends,
                             boolean sentToTrainer, String description, String weatherCondition, final Handler handler) {
        StringBuilder serverPath = new StringBuilder().append(BaseLogic.getServerPath());
        // The request URL is formed from the contentsSet_share app-path entry and the base server
        // path already placed in serverPath.
        String path = AppHelpers.appendAppPath(mApp, "contentsSet_share", serverPath);
        JSONObject jsonObject = new JSONObject();

        // The server receives the two flags as 1 or 0 rather than JSON booleans; for example,
        // sentToFriends true and sentToTrainer false give snF 1 and snT 0.
        int sendFriends = (sentToFriends ? 1 : 0);
        int sendTrainer = (sentToTrainer ? 1 : 0);

        try {
            jsonObject.put("key", contentKey);
            jsonObject.put("userId", userId);
            jsonObject.put("snF", sendFriends);
            jsonObject.put("snT", sendTrainer);
            // The description argument travels under the field name type.
            jsonObject.put("type", description);
        } catch (JSONException e) {
            // A failed put is only reported to Crashlytics, and the request below still goes out
            // with the fields added before the failure.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // The request is sent with the current user's API key and id, while the userId argument
        // only travels in the body. The no-argument Handler binds to the calling thread's Looper,
        // so shareContent must be called on a thread that has one.
        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                "POST", path, jsonObject, true,
                AppHelpers.getCurrentUserApiKey(), AppHelpers.getCurrentUserId(), AppHelpers.getCurrentUserId(), BaseLogic.socialRequestPriorityNormal,
                ConnectionHelper.isConnected(mApp), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        String response;
                        // Messages with any other what value are ignored, so the caller gets no
                        // message for them.
                        if (msg.what == RESPONSE_RECEIVED) {
                            // A non-null payload is compared as text with two codes:
                            // INTERNAL_SERVER_ERROR becomes SERVER_ERROR for the caller, and
                            // CONNECTION_FAILED is passed on unchanged.
                            if (msg.obj != null) {
                                response = String.valueOf(msg.obj);

                                if (response.equals(String.valueOf(INTERNAL_SERVER_ERROR))) {
                                    handler.sendEmptyMessage(SERVER_ERROR);
                                } else if (response.equals(String.valueOf(CONNECTION_FAILED))) {
                                    handler.sendEmptyMessage(CONNECTION_FAILED);
                                }

                            } else {
                                // A null payload is the success case, and the caller is notified
                                // before eviction starts in this same callback.
                                handler.sendEmptyMessage(RESPONSE_RECEIVED);

                                //Invalidate the cached requests affected by the shared content
                                String[] listKeysInvalidate = mApp.getReader().getArrayFromKey("shareContent.toInvalidate");
                                VolleyRestHelper volleyRestHelper = VolleyRestHelper.getInstance();
                                // Each key is matched by substring in the order below and only the
                                // first matching branch runs, so a key containing both explore and
                                // routes/list is handled as explore.
                                for (String keyToInvalidate : listKeysInvalidate) {
                                    if (keyToInvalidate.contains("explore")) {
                                        RequestQueue requestQueue = volleyRestHelper.getRequestQueue(ApplicationSingleton.getApplication().getContext());
                                        Cache cache = requestQueue.getCache();

                                        //Invalidate the cached pages until the first one that isn't cached
                                        int i = 1;
                                        String path;
                                        while (i < 100) {
                                            // Page keys are the server path, the key, an
                                            // underscore, the signed-in user's id from
                                            // UserSingleton, an underscore and the page number.
                                            path = getServerPath() + keyToInvalidate + "_" + UserSingleton.get().getUser().getUserId() + "_" + i;
                                            Cache.Entry entry = cache.get(path);
                                            if (entry != null) {
                                                volleyRestHelper.invalidateCache(ApplicationSingleton.getApplication().getContext(), path);
                                                i++;
                                            } else {
                                                break;
                                            }
                                        }
                                    } else if (keyToInvalidate.contains("routes/list")) {
                                        //Invalidate the cached list of the current month and year
                                        int month = DateHelper.currentMonthAsInt();
                                        int year = DateHelper.currentYear();

                                        // Only the current month's entry is evicted; its key ends
                                        // with the value DateHelper gives for the first day of
                                        // that month, so cached lists for other months stay.
                                        volleyRestHelper.invalidateCache(ApplicationSingleton.getApplication().getContext(),
                                                getServerPath() + keyToInvalidate + "_" + UserSingleton.get().getUser().getUserId() + "_" + DateHelper.firstDayOfMonth(month, year));

                                    } else if (keyToInvalidate.contains("bike/details")) {
                                        //Remove specific request from cache memory based on bikeId
                                        //Get the bikeId and userId from cache memory
                                        int[] bikeIdUserId = cacheDao.getContentIdAndUserId(3);
                                        // The path prefix is built from the key and an underscore,
                                        // and the cached user id at index 1 plus another
                                        // underscore are appended. The content id at index 0 is
                                        // handed separately to invalidateVolleyCache. The
                                        // achievements and routes details branches follow the same
                                        // shape, each passing a different argument to
                                        // getContentIdAndUserId.
                                        StringBuilder cachePath = new StringBuilder();
                                        AppHelpers.appendServerPathAndStrings(cachePath, keyToInvalidate, "_");
                                        AppHelpers.invalidateVolleyCache(cachePath.append(bikeIdUserId[1]).append("_"), bikeIdUserId[0],
                                                volleyRestHelper, ApplicationSingleton.getApplication().getContext());

                                    } else if (keyToInvalidate.contains("achievements/details")) {
                                        //Remove specific request from cache memory based on achievementId
                                        //Get the achievementId and userId from cache memory
                                        int[] achievementIdUserId = cacheDao.getContentIdAndUserId(1);
                                        StringBuilder cachePath = new StringBuilder();
                                        AppHelpers.appendServerPathAndStrings(cachePath, keyToInvalidate, "_");
                                        AppHelpers.invalidateVolleyCache(cachePath.append(achievementIdUserId[1]).append("_"), achievementIdUserId[0],
                                                volleyRestHelper, ApplicationSingleton.getApplication().getContext());

                                    } else if (keyToInvalidate.contains("routes/details")) {
                                        //Remove specific request from cache memory based on activityId
                                        //Get the activityId and userId from cache memory
                                        int[] activityIdUserId = cacheDao.getContentIdAndUserId(2);
                                        StringBuilder cachePath = new StringBuilder();
                                        AppHelpers.appendServerPathAndStrings(cachePath, keyToInvalidate, "_");
                                        AppHelpers.invalidateVolleyCache(cachePath.append(activityIdUserId[1]).append("_"), activityIdUserId[0],
                                                volleyRestHelper, ApplicationSingleton.getApplication().getContext());

                                    } else {
                                        // A key matching none of the fragments above is evicted as
                                        // one entry: server path, key, underscore and the
                                        // signed-in user's id, with no page or date suffix.
                                        volleyRestHelper.invalidateCache(ApplicationSingleton.getApplication().getContext(),
                                                getServerPath() + keyToInvalidate + "_" + UserSingleton.get().getUser().getUserId());
                                    }
                                }
                            }
                        }
                    }
                });
    }
}
