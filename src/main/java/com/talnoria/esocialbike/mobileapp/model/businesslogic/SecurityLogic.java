/*
 * Sends security requests for a bike and its owner to the server: alarm route detail and history,
 * bike status, location and status, security settings, remote lock and antitheft commands, and
 * antitheft or crash status updates. It also passes lock-state changes on to registered listeners.
 * Each request method builds a server path and fills a JSONObject body, then hands both to
 * VolleyRestHelper with the current user's API key and id. An anonymous Handler turns the returned
 * Message into success or error callbacks on the caller's listener. Some successful writes remove
 * a cached response so a later read fetches fresh data. The listener lists live in the one shared
 * instance and are notified synchronously, in registration order.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.text.AppHelpers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT.TYPE_ESBVAR;
import com.talnoria.esocialbike.mobileapp.interfaces.UpdateAntitheftStatusListener;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.security.SetSecuritySettingsRequest;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.NetworkUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton structure
 * Handles the security requests (antitheft, remote lock, crash detection, alarm routes)
 * and notifies the registered lock state listeners.
 *
 * getInstance() method creates instance of the singleton if class has not been instantiated.
 * Moreover this instance is stored as a static variable in order to avoid multiple instantiations
 */
public class SecurityLogic extends BaseLogic {

    private static SecurityLogic instance;
    /**
     * Listeners for lock/unlock/tamper events; held until removed, and since ArrayList.add does
     * not check for duplicates, a listener added twice is notified twice.
     */
    private final ArrayList<LockStateListener> lockStateListeners;
    /**
     * Listeners for security-mode setting changes; same ownership and duplicate rules as
     * lockStateListeners.
     */
    private final ArrayList<SettingLockStateListener> settingLockStateListeners;

    /**
     * Private so the only way to obtain an instance is getInstance, which keeps both listener
     * lists shared by every caller.
     */
    private SecurityLogic() {
        lockStateListeners = new ArrayList<>();
        settingLockStateListeners = new ArrayList<>();
    }

    public static SecurityLogic getInstance() {

        // Created on the first call; every later call returns the same object.
        if (instance == null) {
            instance = new SecurityLogic();
        }

        return instance;
    }

    public void addLockStateListener(LockStateListener lockStateListener) {
        this.lockStateListeners.add(lockStateListener);
    }

    public void addSettingLockStateListener(SettingLockStateListener settingLockStateListener) {
        this.settingLockStateListeners.add(settingLockStateListener);
    }

    /**
     * Fetches one alarm route for the given user and track; the listener gets the raw response
     * text on success.
     */
    public void getAlarmRouteDetail(final String userId, final int trackId, final VolleyResponseListener listener) {
        StringBuilder builder = new StringBuilder().append(BaseLogic.getServerPathDiagnostic());
        String path = AppHelpers.appendAppPath(mApp, "alarmRouteDetail", builder);
        JSONObject jsonObjectToSend = new JSONObject();

        try {
            // If building the body fails the exception is only recorded and the request is still
            // sent with whatever fields were added.
            jsonObjectToSend.put("trackId", trackId);
            jsonObjectToSend.put("requestUserId", userId);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // The Handler is created on the calling thread, so that thread must have a Looper and the
        // callbacks below run on it.
        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                "GET",
                path,
                jsonObjectToSend,
                true,
                AppHelpers.getCurrentUserApiKey(),
                userId,
                AppHelpers.concatStringInt(userId, trackId),
                BaseLogic.socialRequestPriorityHigh,
                ConnectionHelper.isConnected(mApp), new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Any message other than RESPONSE_RECEIVED is reported as a 500 error,
                        // whatever the underlying cause.
                        if (msg.what != RESPONSE_RECEIVED) {
                            listener.onResponseError("alarmRouteDetail", 500);
                            return;
                        }
                        // A received message with a null obj produces no callback at all for this
                        // request.
                        if (msg.obj != null) {
                            // The error check works on the string form, but the error callback
                            // then receives obj cast to Integer as the status code.
                            if (NetworkUtil.checkIsErrorResponse(String.valueOf(msg.obj))) {
                                listener.onResponseError("alarmRouteDetail", (Integer) msg.obj);
                            } else {
                                listener.onResponseSuccess("alarmRouteDetail", String.valueOf(msg.obj));
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the alarm route list for the current bike; invalidateCache true forces the cached
     * list for the current user to be dropped first.
     */
    public void getAlarmRouteHistory(final VolleyResponseListener listener, boolean invalidateCache) {

        StringBuilder builder = new StringBuilder().append(BaseLogic.getServerPathDiagnostic());
        String path = AppHelpers.appendAppPath(mApp, "alarmRoutesHistory", builder);

        // The cache key is the path plus "_" plus the current user id, so for user id "u7" the
        // entry under path followed by "_u7" is removed.
        if (invalidateCache) {
            VolleyRestHelper.getInstance().removeCache(ApplicationSingleton.getApplication().getContext(),
                    AppHelpers.concatToBuilder(path, "_").append(UserSingleton.get().getUser().getUserId()).toString());
        }

        JSONObject jsonObjectToSend = new JSONObject();

        try {
            // Any exception raised while reading the current user or bike, or while sending, is
            // caught below, recorded, and reported as a 500 error.
            jsonObjectToSend.put("bikeId", UserSingleton.get().getCurrentBike().getId());
            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                    "GET",
                    path,
                    jsonObjectToSend,
                    true,
                    UserSingleton.get().getUser().getApiKey(),
                    UserSingleton.get().getUser().getUserId(),
                    UserSingleton.get().getUser().getUserId(),
                    BaseLogic.socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp), new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what != RESPONSE_RECEIVED) {
                                listener.onResponseError("alarmRoutesHistory", 500);
                                return;
                            }
                            if (msg.obj != null) {
                                if (NetworkUtil.checkIsErrorResponse(String.valueOf(msg.obj))) {
                                    listener.onResponseError("alarmRoutesHistory", (Integer) msg.obj);
                                } else {
                                    listener.onResponseSuccess("alarmRoutesHistory", String.valueOf(msg.obj));
                                }
                            } else {
                                // Unlike getAlarmRouteDetail, an empty body counts as success and
                                // is passed on as an empty string.
                                listener.onResponseSuccess("alarmRoutesHistory", "");
                            }
                        }
                    });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            listener.onResponseError("alarmRoutesHistory", 500);
        }
    }

    /**
     * A null userId returns at once without calling the listener.
     */
    public void getBikeStatus(String userId, String bikeId, final VolleyResponseListener listener) {

        if (userId == null)
            return;

        StringBuilder builder = new StringBuilder().append(BaseLogic.getServerPathDiagnostic());
        String path = AppHelpers.appendAppPath(mApp, "bikeStatus", builder);

        // Cleared after the first response so the listener is notified only once
        final VolleyResponseListener[] listeners = {listener};

        // The body carries both the requesting user and the bike; the target user id is also
        // passed to the request helper.
        JSONObject jsonObjectToSend = new JSONObject();

        try {
            jsonObjectToSend.put("requestUserId", userId);
            jsonObjectToSend.put("bikeId", bikeId);
            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                    "POST",
                    path,
                    jsonObjectToSend,
                    true,
                    UserSingleton.get().getUser().getApiKey(),
                    UserSingleton.get().getUser().getUserId(),
                    userId,
                    BaseLogic.socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp), new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // This branch uses the original listener, so a failure message is
                            // reported even after listeners[0] has been cleared.
                            if (msg.what != RESPONSE_RECEIVED) {
                                listener.onResponseError("bikeStatus", 500);
                            } else if (msg.obj != null && listeners[0] != null) {
                                if (NetworkUtil.checkIsErrorResponse(String.valueOf(msg.obj))) {
                                    listeners[0].onResponseError("bikeStatus", (Integer) msg.obj);
                                } else {
                                    listeners[0].onResponseSuccess("bikeStatus", String.valueOf(msg.obj));
                                }
                            }
                            // Cleared after every message, so at most one success or error
                            // callback comes from the branch above.
                            listeners[0] = null;
                        }
                    });
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Fetches location and security status for a user; a null userId returns without any callback.
     */
    public void getLocationAndStatus(String userId, final VolleyResponseListener listener) {

        if (userId == null)
            return;

        StringBuilder builder = new StringBuilder().append(BaseLogic.getServerPathDiagnostic());
        String path = AppHelpers.appendAppPath(mApp, "securityGetLocationAndStatus", builder);

        // Cleared after the first response so the listener is notified only once
        final VolleyResponseListener[] listeners = {listener};

        JSONObject jsonObjectToSend = new JSONObject();

        try {
            jsonObjectToSend.put("userId", userId);
            // The tracked flag is always sent as true.
            jsonObjectToSend.put("tracked", true);
            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                    "GET",
                    path,
                    jsonObjectToSend,
                    true,
                    UserSingleton.get().getUser().getApiKey(),
                    UserSingleton.get().getUser().getUserId(),
                    userId,
                    BaseLogic.socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp), new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // As in getBikeStatus, the failure branch calls the original listener
                            // directly while the others go through the one-shot slot.
                            if (msg.what != RESPONSE_RECEIVED) {
                                listener.onResponseError("securityGetLocationAndStatus", 500);
                            } else if (msg.obj != null && listeners[0] != null) {
                                if (NetworkUtil.checkIsErrorResponse(String.valueOf(msg.obj))) {
                                    listeners[0].onResponseError("securityGetLocationAndStatus", (Integer) msg.obj);
                                } else {
                                    listeners[0].onResponseSuccess("securityGetLocationAndStatus", String.valueOf(msg.obj));
                                }
                            }
                            listeners[0] = null;
                        }
                    });
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Reads security settings for the user bound to a bike, using the plain server path rather
     * than the diagnostic one.
     */
    public void getSecuritySettings(String userIdFromBike, final VolleyResponseListener listener) {

        StringBuilder builder = new StringBuilder().append(BaseLogic.getServerPath());
        String path = AppHelpers.appendAppPath(mApp, "securityGetSettings", builder);

        JSONObject jsonObjectToSend = new JSONObject();

        try {
            jsonObjectToSend.put("userId", userIdFromBike);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                "GET",
                path,
                jsonObjectToSend,
                true,
                AppHelpers.getCurrentUserApiKey(),
                AppHelpers.getCurrentUserId(),
                userIdFromBike,
                BaseLogic.socialRequestPriorityHigh,
                ConnectionHelper.isConnected(mApp), new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what != RESPONSE_RECEIVED) {
                            listener.onResponseError("securityGetSettings", 500);
                            return;
                        }
                        // A null body gives no callback, as in getAlarmRouteDetail.
                        if (msg.obj != null) {
                            if (NetworkUtil.checkIsErrorResponse(String.valueOf(msg.obj))) {
                                listener.onResponseError("securityGetSettings", (Integer) msg.obj);
                            } else {
                                listener.onResponseSuccess("securityGetSettings", String.valueOf(msg.obj));
                            }
                        }
                    }
                });
    }

    /**
     * Builds the alarm route list key by concatenation (diagnostic path, app path, "_", current
     * user id) and asks the helper to invalidate it rather than remove it.
     */
    public void invalidateAlarmRouteListCache() {
        String path = BaseLogic.getServerPathDiagnostic() + mApp.getPath(
                "alarmRoutesHistory") + "_"
                + UserSingleton.get().getUser().getUserId();

        VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(),
                path);
    }

    /**
     * Notifies each lock listener synchronously; a listener must not add or remove lock listeners
     * inside its callback, or the ArrayList iterator throws ConcurrentModificationException.
     */
    public void onBluetoothLockCommand(LockState command) {
        for (LockStateListener listener : this.lockStateListeners) {
            listener.onLockStateChanged(command);
        }
    }

    /**
     * Same synchronous fan-out for security-mode setting changes, with the same rule against
     * changing the list during the loop.
     */
    public void onSettingLockSateChange(TYPE_ESBVAR.BIKE_SEC_MODE_TE settingCommand) {
        for (SettingLockStateListener listener : this.settingLockStateListeners) {
            listener.onSettingLockStateChanged(settingCommand);
        }
    }

    /**
     * Drops the cached location-and-status response for the current user; called after remote
     * commands and antitheft updates succeed.
     */
    public void removeGetLocationAndStatusCache() {
        String path = BaseLogic.getServerPathDiagnostic() + mApp.getPath(
                "securityGetLocationAndStatus") + "_"
                + UserSingleton.get().getUser().getUserId();

        VolleyRestHelper.getInstance().removeCache(ApplicationSingleton.getApplication().getContext(),
                path);
    }

    /**
     * Removes the first equal occurrence; does nothing if the listener was never added.
     */
    public void removeLockStateListener(LockStateListener lockStateListener) {
        this.lockStateListeners.remove(lockStateListener);
    }

    public void removeSettingLockStateListener(SettingLockStateListener settingLockStateListener) {
        this.settingLockStateListeners.remove(settingLockStateListener);
    }

    /**
     * Posting to the main looper means the Handler inside updateAntitheftStatus is created on the
     * main thread; no listener is passed, so the result is not reported.
     */
    public void setCrashCancel(String sn, String alertToken) {
        new Handler(Looper.getMainLooper()).post(() ->
                updateAntitheftStatus(null, null, null, null,
                        null, alertToken, sn, 5, null, CrashCommunicationStatus.RESET_CRASH));
    }

    /**
     * Same as setCrashCancel but sends CONFIRM_CRASH; alert, state, coordinates and timestamp stay
     * null and are left out of the body.
     */
    public void setCrashConfirm(String sn, String alertToken) {
        new Handler(Looper.getMainLooper()).post(() ->
                updateAntitheftStatus(null, null, null, null,
                        null, alertToken, sn, 5, null, CrashCommunicationStatus.CONFIRM_CRASH)
        );
    }

    /**
     * Runs on the calling thread, which therefore needs a Looper for the Handler created inside;
     * sends antitheft false, alarm true, the coordinates and START_CRASH_ENABLED.
     */
    public void setCrashOn(String sn, Double latitude, Double longitude, String alertToken) {
        updateAntitheftStatus(false, true, latitude,
                longitude, null, alertToken, sn, 5, null, CrashCommunicationStatus.START_CRASH_ENABLED);
    }

    /**
     * Sends an antitheft on/off command for a bike through the shared bike_cmd endpoint.
     */
    public void setRemoteAntitheft(String bikeId, boolean enableAntitheft,
                                   final VolleyResponseListener listener) {

        StringBuilder builder = new StringBuilder().append(BaseLogic.getServerPathDiagnostic());
        String path = AppHelpers.appendAppPath(mApp, "bike_cmd", builder);

        JSONObject jsonObjectToSend = new JSONObject();

        try {
            jsonObjectToSend.put("remoteCommand", RemoteCommand.ANTITHEFT.toString());
            jsonObjectToSend.put("userId", UserSingleton.get().getUser().getUserId());
            jsonObjectToSend.put("bikeId", bikeId);
            // The flag is sent as a number: true becomes 1 and false becomes 0.
            jsonObjectToSend.put("commandData", enableAntitheft ? 1 : 0);

            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                    "POST",
                    path,
                    jsonObjectToSend,
                    true,
                    UserSingleton.get().getUser().getApiKey(),
                    UserSingleton.get().getUser().getUserId(),
                    UserSingleton.get().getUser().getUserId(),
                    BaseLogic.socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp), new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // Failures here are reported as 503 under the key
                            // mApp.getPath("bike_cmd"), not a literal name.
                            if (msg.what != RESPONSE_RECEIVED) {
                                listener.onResponseError(mApp.getPath("bike_cmd"), 503);
                                return;
                            }
                            // An empty body means the command was accepted; the cached location
                            // and status are dropped before the listener hears of it.
                            if (msg.obj == null) {
                                SecurityLogic.this.removeGetLocationAndStatusCache();
                                listener.onResponseSuccess(mApp.getPath("bike_cmd"), "");
                            } else if ("400".equals(String.valueOf(msg.obj))) {
                                listener.onResponseSuccess(mApp.getPath("bike_cmd"), "error");
                            } else {
                                // Any other error response is reported as 503 regardless of the
                                // code it carried.
                                if (NetworkUtil.checkIsErrorResponse(
                                        String.valueOf(msg.obj))) {
                                    listener.onResponseError(mApp.getPath("bike_cmd"),
                                            503);
                                } else {
                                    listener.onResponseSuccess(mApp.getPath("bike_cmd"), String.valueOf(msg.obj));
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and the listener is never called.
            e.printStackTrace();
        }

    }

    /**
     * Sends a remote lock or unlock command; unlike setRemoteAntitheft there is no commandData
     * field, the choice is carried by the command name.
     */
    public void setRemoteLockStatus(String bikeId, boolean lockBike,
                                    final VolleyResponseListener listener) {
        StringBuilder builder = new StringBuilder().append(BaseLogic.getServerPathDiagnostic());
        String path = AppHelpers.appendAppPath(mApp, "bike_cmd", builder);

        JSONObject jsonObjectToSend = new JSONObject();

        try {
            jsonObjectToSend.put("bikeId", bikeId);
            jsonObjectToSend.put("userId", UserSingleton.get().getUser().getUserId());
            String remoteCommand;
            if (lockBike) {
                // RemoteCommand has no toString override, so the constant name is sent, for
                // example "LOCK".
                remoteCommand = RemoteCommand.LOCK.toString();
            } else {
                remoteCommand = RemoteCommand.UNLOCK.toString();
            }
            jsonObjectToSend.put("remoteCommand", remoteCommand);
            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                    "POST",
                    path,
                    jsonObjectToSend,
                    true,
                    UserSingleton.get().getUser().getApiKey(),
                    UserSingleton.get().getUser().getUserId(),
                    UserSingleton.get().getUser().getUserId(),
                    BaseLogic.socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp), new Handler() {
                        @Override
                        public void handleMessage(@NotNull Message msg) {
                            super.handleMessage(msg);
                            // Response handling matches setRemoteAntitheft: 503 on failure, empty
                            // body clears the location cache, "400" becomes a success with
                            // "error".
                            if (msg.what != RESPONSE_RECEIVED) {
                                listener.onResponseError(mApp.getPath("bike_cmd"),
                                        503);
                            } else {
                                if (msg.obj == null) {
                                    SecurityLogic.this.removeGetLocationAndStatusCache();
                                    listener.onResponseSuccess(mApp.getPath("bike_cmd"), "");
                                } else if ("400".equals(String.valueOf(msg.obj))) {
                                    listener.onResponseSuccess(mApp.getPath("bike_cmd"), "error");
                                } else {
                                    if (NetworkUtil.checkIsErrorResponse(
                                            String.valueOf(msg.obj))) {
                                        listener.onResponseError(mApp.getPath("bike_cmd"),
                                                503);
                                    } else {
                                        listener.onResponseSuccess(mApp.getPath("bike_cmd"),
                                                String.valueOf(msg.obj));
                                    }
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves security settings; on success the cached settings for the request's user are removed
     * so the next getSecuritySettings call refetches.
     */
    public void setSecuritySettings(final SetSecuritySettingsRequest request, final VolleyResponseListener listener) {

        StringBuilder builder = new StringBuilder().append(BaseLogic.getServerPath());
        String path = AppHelpers.appendAppPath(mApp, "securitySetSettings", builder);

        Gson gson = new Gson();

        try {
            // The request is serialized by Gson and reparsed into a JSONObject; Gson leaves out
            // null fields by default, so unset fields are not sent.
            JSONObject jsonObjectToSend = new JSONObject(gson.toJson(request,
                    SetSecuritySettingsRequest.class));

            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                    "POST",
                    path,
                    jsonObjectToSend,
                    true,
                    UserSingleton.get().getUser().getApiKey(),
                    UserSingleton.get().getUser().getUserId(),
                    request.getUserId(),
                    BaseLogic.socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp), new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what != RESPONSE_RECEIVED) {
                                listener.onResponseError("securitySetSettings", 500);
                                return;
                            }
                            // Both an empty body and a non-error body go through handleSuccess.
                            if (msg.obj != null) {
                                if (NetworkUtil.checkIsErrorResponse(String.valueOf(msg.obj))) {
                                    listener.onResponseError("securitySetSettings", (Integer) msg.obj);
                                } else {
                                    handleSuccess(msg);
                                }
                            } else {
                                handleSuccess(msg);
                            }
                        }

                        // The removed key is the settings path plus "_" plus request.getUserId(),
                        // for example the path followed by "_u7" for user "u7".
                        private void handleSuccess(Message msg) {
                            StringBuilder settingsBuilder = new StringBuilder().append(BaseLogic.getServerPath());
                            String path = AppHelpers.appendAppPath(SecurityLogic.this.mApp, "securityGetSettings",
                                    settingsBuilder);
                            VolleyRestHelper.getInstance().removeCache(ApplicationSingleton.getApplication().getContext(),
                                    AppHelpers.concatToBuilder(path, "_").append(request.getUserId()).toString());

                            // When obj is null, String.valueOf returns "null", so the listener
                            // receives the text "null" rather than an empty string.
                            listener.onResponseSuccess("securitySetSettings", String.valueOf(msg.obj));
                        }
                    });
        } catch (JSONException e) {
            // Only a JSONException is caught; it is printed and the listener is not called.
            e.printStackTrace();
        }
    }

    /**
     * Convenience overload for non-crash updates: the booleans are boxed, so both fields are
     * always sent, and crashStatus is null.
     */
    public void updateAntitheftStatus(boolean alert, boolean state, Double latitude, Double longitude,
                                      Long timestamp, String alertToken, String sn, Integer type,
                                      final UpdateAntitheftStatusListener listener) {
        updateAntitheftStatus(alert, state, latitude, longitude, timestamp, alertToken, sn, type,
                listener, null);

    }

    /**
     * Posts an antitheft or crash status for a tracker identified by sn, authenticated by the
     * alert token in a header; null arguments are left out of the body.
     */
    public void updateAntitheftStatus(Boolean alert, Boolean state, Double latitude, Double longitude,
                                      Long timestamp, String alertToken, String sn, Integer type,
                                      final UpdateAntitheftStatusListener listener,
                                      CrashCommunicationStatus crashStatus) {

        String path = "";

        // The path is only built when an alert token is present; otherwise it stays empty.
        if (alertToken != null) {
            StringBuilder builder = new StringBuilder().append(BaseLogic.getServerPathDiagnostic());
            path = AppHelpers.appendAppPath(mApp, "trackerUpdateAntitheftStatus", builder);
        }

        JSONObject jsonObjectToSend = new JSONObject();

        try {
            if (alert != null) {
                jsonObjectToSend.put("antitheftStatus", alert);
            }
            if (state != null) {
                jsonObjectToSend.put("alarmStatus", state);
            }
            if (latitude != null) {
                jsonObjectToSend.put("latitude", latitude);
            }
            if (longitude != null) {
                jsonObjectToSend.put("longitude", longitude);
            }
            if (timestamp != null) {
                jsonObjectToSend.put("timestamp", timestamp);
            }
            // sn is put unconditionally; org.json's put with a null value removes the key, so a
            // null sn simply leaves the field out.
            jsonObjectToSend.put("sn", sn);

            // Only meaningful type values are sent: 5 is included, while null, 0 and -1 leave the
            // field out.
            if (type != null && type != 0 && type != -1) {
                jsonObjectToSend.put("type", type);
            }

            //Crash detection command.
            if (crashStatus != null) {
                jsonObjectToSend.put("crashStatus", crashStatus);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // The token header is trimmed and upper-cased, so " ab12 " is sent as "AB12".
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", alertToken.trim().toUpperCase());

        // Caller credentials come from AppHelpers; the extra headers map is the last argument to
        // the request helper.
        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                "POST",
                path,
                jsonObjectToSend,
                true,
                AppHelpers.getCurrentUserApiKey(),
                AppHelpers.getCurrentUserId(),
                AppHelpers.getCurrentUserId(),
                BaseLogic.socialRequestPriorityHigh,
                ConnectionHelper.isConnected(mApp), new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // The listener may be null, as the crash methods pass none; every callback
                        // below checks for that.
                        if (msg.what != RESPONSE_RECEIVED) {
                            if (listener != null) {
                                listener.onUpdateAntitheftResponseError("trackerUpdateAntitheftStatus", 500);
                            }
                        } else {
                            // An empty body counts as success and always clears the location
                            // cache, even when no listener is attached.
                            if (msg.obj == null) {
                                SecurityLogic.this.removeGetLocationAndStatusCache();
                                if (listener != null) {
                                    listener.onUpdateAntitheftResponseSuccess("trackerUpdateAntitheftStatus");
                                }
                            } else {
                                // With a non-empty body and no listener nothing happens, so the
                                // location cache is only cleared here when a listener exists.
                                if (listener != null) {
                                    if (NetworkUtil.checkIsErrorResponse(String.valueOf(msg.obj))) {
                                        listener.onUpdateAntitheftResponseError("trackerUpdateAntitheftStatus",
                                                (Integer) msg.obj);
                                    } else {
                                        SecurityLogic.this.removeGetLocationAndStatusCache();
                                        listener.onUpdateAntitheftResponseSuccess("trackerUpdateAntitheftStatus");
                                    }
                                }
                            }
                        }
                    }
                }, headers
        );
    }

    /**
     * States delivered to LockStateListener through onBluetoothLockCommand.
     */
    public enum LockState {
        LOCKED, UNLOCKED, TAMPERED, INVALID
    }

    /**
     * Command names sent as the remoteCommand field of bike_cmd requests.
     */
    public enum RemoteCommand {
        ANTITHEFT, LOCK, UNLOCK
    }

    /**
     * Crash phases sent as crashStatus: setCrashOn uses START_CRASH_ENABLED, setCrashConfirm
     * CONFIRM_CRASH and setCrashCancel RESET_CRASH.
     */
    public enum CrashCommunicationStatus {
        START_CRASH_ENABLED, CONFIRM_CRASH, RESET_CRASH
    }

    /**
     * Callback for lock state changes, called on the thread that calls onBluetoothLockCommand.
     */
    public interface LockStateListener {
        void onLockStateChanged(LockState command);
    }

    /**
     * Callback for security-mode setting changes, called on the thread that calls
     * onSettingLockSateChange.
     */
    public interface SettingLockStateListener {
        void onSettingLockStateChanged(TYPE_ESBVAR.BIKE_SEC_MODE_TE bike_sec_mode_te);
    }

}
