package com.talnoria.esocialbike.mobileapp.model.helpers.playservices;

import app.text.AppHelpers;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talnoria.esocialbike.mobileapp.model.businesslogic.UserLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.lifecycle.LifecycleManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.DiagnosticDataPreferences;
import com.talnoria.esocialbike.mobileapp.util.UserSingletonUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Class extends FirebaseMessagingService
 */
public class EsocialBikeGcmListenerService extends FirebaseMessagingService {

    private static final String TAG = EsocialBikeGcmListenerService.class.getSimpleName();

    /* Notification id */
    public static final int NOTIFICATION_ID = 1;

    public static final String PROPERTY_REG_ID = "registration_id";

    /**
     * Action of every local broadcast sent by this service. The extras are keyed by the constants
     * that follow.
     */
    public static final String GCM_IN_APP_RESULT = "com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_IN_APP_RESULT";
    public static final String GCM_IN_APP_MESSAGE_BODY = "com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_IN_APP_MESSAGE_BODY";
    public static final String GCM_IN_APP_MESSAGE_TYPE = "com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_IN_APP_MESSAGE_TYPE";
    public static final String GCM_CRASH_USERNAME = "com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_CRASH_USERNAME";
    public static final String GCM_CRASH_TIME = "com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_CRASH_TIME";
    public static final String GCM_CRASH_LATITUDE = "com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_CRASH_LATITUDE";
    public static final String GCM_CRASH_LONGITUDE = "com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_CRASH_LONGITUDE";
    public static final String GCM_USER_ID = "com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_USER_ID";

    /**
     * Set in onCreate. Every broadcast helper relies on onCreate having run first.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Method to register the token using the user logic
     *
     * @param token the token to register
     */
    private void sendPushToken(String token) {
        /* Instantiate the logic */
        UserLogic logic = new UserLogic();
        /* set the push token*/
        logic.setPushToken(token, new Handler() {
            @Override
            public void handleMessage(@NotNull Message msg) {
                super.handleMessage(msg);
            }
        });
    }

    /**
     * Method to report an in app message
     *
     * @param msg  the message body
     * @param type the notification type
     */
    private void broadcastInAppMessage(String msg, int type) {
        //Emit data to the subscriber using a broadcast intent with a specific filter
        Intent intent = new Intent(GCM_IN_APP_RESULT);
        // When msg is null the broadcast is still sent, but with no extras, so receivers must cope
        // with a missing body and type.
        if (msg != null) {
            intent.putExtra(GCM_IN_APP_MESSAGE_BODY, msg);
            intent.putExtra(GCM_IN_APP_MESSAGE_TYPE, type);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Method to report an in app message
     *
     * @param msg    the message body
     * @param type   the notification type
     * @param userId the id of the user the message refers to
     */
    private void broadcastInAppMessageWithUser(String msg, int type, String userId) {
        //Emit data to the subscriber using a broadcast intent with a specific filter
        Intent intent = new Intent(GCM_IN_APP_RESULT);
        if (msg != null) {
            intent.putExtra(GCM_IN_APP_MESSAGE_BODY, msg);
            intent.putExtra(GCM_IN_APP_MESSAGE_TYPE, type);
            intent.putExtra(GCM_USER_ID, userId);
        }

        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        /* Get local broadcast manager instance */
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Messages are dropped when no user or user id is available. In the background every type
     * becomes a system notification. In the foreground, known types go to in-app broadcasts and
     * the rest fall back to a notification.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        /* RESUME SINGLETON */
        ApplicationSingleton application = ApplicationSingleton.getApplication();
        UserSingletonUtil.resumeSingleton(application);

        if (UserSingleton.get().getUser() == null)
            return;
        if (AppHelpers.getCurrentUserId() == null) {
            return;
        }

        Map<String, String> params = message.getData();
        String msg = params.get("message");
        final String btName = params.get("btName");

        // Here the type is not checked, so messages without a type also reach sendNotification.
        if (LifecycleManager.get().isInBackground()) {
            /* Get singleton instance */
            ESocialBikeNotificationManager.with(this);
            ESocialBikeNotificationManager.getInstance().sendNotification(getApplicationContext(), msg, params, NOTIFICATION_ID);
            return;
        }

        /* Report success and retrieve message if 7 <= type <= 11 */
        if (params.get("type") != null) {
            int typeNotification = Integer.parseInt(params.get("type"));
            if (typeNotification >= 7 && typeNotification <= 11) {
                // Types 7 and 8 also update the list of bikes in alarm. Types 9 to 11 are only
                // broadcast.
                sendResult(msg, btName, typeNotification);
            } else if (typeNotification == 14) {
                final String userInValue;
                if (params.containsKey("fullName"))
                    userInValue = String.valueOf(params.get("fullName"));
                else
                    userInValue = "";
                // lat, lon and ts must be present and numeric. A missing key becomes "null" and
                // throws NumberFormatException.
                final Double latitude = Double.parseDouble(String.valueOf(params.get("lat")));
                final Double longitude = Double.parseDouble(String.valueOf(params.get("lon")));
                final String value = String.valueOf(params.get("userId"));
                final long timestamp = Long.parseLong(String.valueOf(params.get("ts")));
                Intent intent = new Intent(GCM_IN_APP_RESULT);
                if (msg != null) {
                    intent.putExtra(GCM_IN_APP_MESSAGE_BODY, msg);
                    intent.putExtra(GCM_IN_APP_MESSAGE_TYPE, typeNotification);
                    intent.putExtra(GCM_CRASH_USERNAME, userInValue);
                    intent.putExtra(GCM_CRASH_TIME, timestamp);
                    intent.putExtra(GCM_CRASH_LATITUDE, latitude);
                    intent.putExtra(GCM_CRASH_LONGITUDE, longitude);
                    intent.putExtra(GCM_USER_ID, value);
                }
                localBroadcastManager.sendBroadcast(intent);
            } else if (typeNotification == 15) {
                broadcastInAppMessageWithUser(msg, typeNotification, String.valueOf(params.get("cid")));
            } else if (typeNotification == 17) {
                broadcastInAppMessageWithUser(msg, typeNotification, String.valueOf(params.get("cid")));
            } else if (typeNotification == 12) {
                broadcastInAppMessage(msg, typeNotification);
            } else if (typeNotification == 13) {
                broadcastInAppMessage(msg, typeNotification);
            } else {
                // Any other type, such as 16, is shown as a system notification even in the
                // foreground.
                ESocialBikeNotificationManager.with(this);
                ESocialBikeNotificationManager.getInstance().sendNotification(getApplicationContext(), msg, params, NOTIFICATION_ID);
            }
        }
    }

    @Override
    public void onNewToken(@NotNull String token) {
        // Firebase calls onNewToken on a worker thread. Posting to the main looper gives the
        // Handler inside sendPushToken a Looper to bind to.
        android.os.Handler handler = new android.os.Handler(ApplicationSingleton.getApplication().getMainLooper());
        handler.post(() -> sendPushToken(token));
    }

    /**
     * Method to report the success of a message reception
     *
     * @param msg message
     * @param btName bike selected
     * @param type type of the result
     */
    public void sendResult(String msg, final String btName, int type) {
        //Emit data to the subscriber using a broadcast intent with a specific filter
        Intent intent = new Intent(GCM_IN_APP_RESULT);
        // The alarm list changes only when a message body is present.
        if (msg != null) {
            intent.putExtra(GCM_IN_APP_MESSAGE_BODY, msg);
            intent.putExtra(GCM_IN_APP_MESSAGE_TYPE, type);

            /* handle bike alarm if on */
            if (type == 7) {
                /* add new bike */
                DiagnosticDataPreferences.get().addBikeToListOfBikesInAlarm(btName);
            }
            /* Bike alarm stopped push notification, remove alarm for this bike */
            else if (type == 8) {
                DiagnosticDataPreferences.get().removeBikeFromListOfBikesInAlarm(btName);
            }
        }
        localBroadcastManager.sendBroadcast(intent);
    }
}
