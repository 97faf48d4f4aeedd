/*
 * Builds and posts the app's system notifications from push payloads, and keeps one ongoing
 * notification while location is used in the background. Callers must run the static initializer
 * before getInstance. sendNotification reads a delivered-count preference so that, after the first
 * delivery, most push types collapse into one generic notification. The two notification manager
 * fields are created lazily by startBackgroundPositionUseNotification and then read by
 * cancelBackgroundPositionUseNotification; a boolean field shared by these two methods stops the
 * ongoing notification from being posted twice.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.playservices;

import app.text.AppHelpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.DiagnosticDataPreferences;
import com.talnoria.esocialbike.mobileapp.model.helpers.pushnotifications.PushNotificationsPreferences;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.MediaPlayerHelpers;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.SplashScreenActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashDetectionReceivedRequestsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashDetectionSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.social.SocialFollowActivity;

import java.util.Map;

public class ESocialBikeNotificationManager {
    public static final int NOTIFICATION_ID_CRASH = 14;
    private static ESocialBikeNotificationManager instance;
    /* Notification constants for background position use Notification */
    private static final int NOTIFICATION_ID_BACKGROUND_USE = 71109;
    /**
     * True from the moment the ongoing notification is posted until it is cancelled. While it is
     * true, later start calls do nothing.
     */
    private boolean backgroundNotificationShown = false;
    /* Notification managers */
    NotificationManagerCompat notificationCompatManager;
    NotificationManager notificationManager;

    private ESocialBikeNotificationManager() {
    }

    /**
     * Throws ExceptionInInitializerError if with() has not been called yet, so a caller cannot get
     * a null manager.
     */
    public static ESocialBikeNotificationManager getInstance() {
        if (instance == null)
            throw new ExceptionInInitializerError("Notification manager should be initialized");
        return instance;
    }

    /**
     * Method to initialize the singleton
     *
     * @param ctx should be an application context
     */
    public static void with(Context ctx) {
        // Only the first call creates the instance, and the context is not kept. Each method
        // instead uses the context passed to that call.
        if (instance == null) {
            instance = new ESocialBikeNotificationManager();
        }
    }

    /**
     * Clears the flag only when the manager for this API level exists. If start was never called,
     * the call does nothing and the flag stays false.
     */
    public void cancelBackgroundPositionUseNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationCompatManager != null) {
                notificationCompatManager.cancel(NOTIFICATION_ID_BACKGROUND_USE);
                this.backgroundNotificationShown = false;
            }
        } else if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID_BACKGROUND_USE);
            this.backgroundNotificationShown = false;
        }
    }

    public void sendNotification(Context context, final String msg, final Map<String, String> params, int notificationID) {
        Intent notifyIntent;
        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        final String newBtName;
        int numSent = PushNotificationsPreferences.get().getDeliveredPushNotifications();

        // The parse runs outside the try block, so a missing or non-numeric "type" throws
        // NumberFormatException before any notification is built.
        int typeNotification = Integer.parseInt(params.get("type"));
        try {


            // The alarm sound starts before the type is collapsed. Type 7 is one of the types that
            // keep their value, so its bookkeeping below also runs.
            if (typeNotification == 7)
                MediaPlayerHelpers.getInstance(context).handleAlarmSound(1);

            /* Once a notification was delivered, only alarm, crash and follow notifications keep their type */
            if (numSent >= 1 && typeNotification != 7 && typeNotification != 8 && typeNotification != 14 && typeNotification != 15 && typeNotification != 17)
                typeNotification = -1;

            // The default tap target opens the splash screen with a "push" flag. SINGLE_TOP
            // delivers the intent to an existing top instance instead of stacking a new one.
            notifyIntent = new Intent(context, SplashScreenActivity.class);

            notifyIntent.putExtra("push", true);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Only types 7, 8 and 14 change saved state here, and they do so whether or not a
            // notification is later posted.
            if (typeNotification == 7) {
                newBtName = params.get("btName");
                /* add new bike */
                DiagnosticDataPreferences.get().addBikeToListOfBikesInAlarm(newBtName);
            }
            /* Bike alarm stopped push notification, remove alarm for this bike */
            else if (typeNotification == 8) {
                newBtName = params.get("btName");
                DiagnosticDataPreferences.get().removeBikeFromListOfBikesInAlarm(newBtName);
            } else if (typeNotification == 14) {
                final String userInValue;
                if (params.containsKey("fullName"))
                    userInValue = String.valueOf(params.get("fullName"));
                else
                    userInValue = "";
                // Saves one pipe-separated record: fullName|lat|lon|ts|userId. A missing key
                // becomes the text "null", and a missing fullName gives an empty first field. For
                // example, no name with lat "45.1", lon "9.2", ts "1000" and userId "u1" gives
                // "|45.1|9.2|1000|u1".
                final String crashValue = userInValue + "|" + String.valueOf(params.get("lat")) + "|" + String.valueOf(params.get("lon")) + "|" + String.valueOf(params.get("ts")) + "|" + String.valueOf(params.get("userId"));
                DiagnosticDataPreferences.get().setBikeCrashReceived(crashValue);
            }
        } catch (Exception ex) {
            // If any step in the try block throws, the tap intent is rebuilt so actionIntent below
            // never receives a null intent. typeNotification keeps whatever value it had reached.
            notifyIntent = new Intent(context, SplashScreenActivity.class);
            notifyIntent.putExtra("push", true);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        // FLAG_CANCEL_CURRENT drops any earlier matching pending intent with request code 0, so
        // the new extras are the ones delivered.
        PendingIntent actionIntent = PendingIntent
                .getActivity(context, 0, notifyIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "com.sitael.esb.prophete")
                .setContentTitle(context.getString(R.string.app_label))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        mBuilder.setSmallIcon(R.mipmap.ic_launcher_transparent);
        if (typeNotification == 15) {
            Intent acceptIntent = new Intent(context, CrashDetectionReceivedRequestsActivity.class);
            // The back stack runs splash, main page, settings, crash settings and then the
            // requests screen, so pressing back after a button tap walks up through those screens.
            TaskStackBuilder acceptStackBuilder = TaskStackBuilder.create(context);
            acceptStackBuilder.addNextIntent(new Intent(context, SplashScreenActivity.class));
            acceptStackBuilder.addNextIntent(new Intent(context, MainPageActivity.class));
            acceptStackBuilder.addNextIntent(new Intent(context, NewSettingsActivity.class));
            acceptStackBuilder.addNextIntent(new Intent(context, CrashDetectionSettingsActivity.class));
            acceptStackBuilder.addNextIntent(acceptIntent);
            // The extras and action are set before getPendingIntent is called at the end of this
            // block. CONFIRM and DENY tell the target screen which button was pressed.
            acceptIntent.putExtra("push", true);
            acceptIntent.putExtra("NOTIFICATION_USER_ID", params.get("cid"));
            acceptIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            acceptIntent.setAction("CONFIRM");
            Intent denyIntent = new Intent(context, CrashDetectionReceivedRequestsActivity.class);
            denyIntent.putExtra("push", true);
            denyIntent.putExtra("NOTIFICATION_USER_ID", params.get("cid"));
            denyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            denyIntent.setAction("DENY");
            TaskStackBuilder denyStackBuilder = TaskStackBuilder.create(context);
            denyStackBuilder.addNextIntent(new Intent(context, SplashScreenActivity.class));
            denyStackBuilder.addNextIntent(new Intent(context, MainPageActivity.class));
            denyStackBuilder.addNextIntent(new Intent(context, NewSettingsActivity.class));
            denyStackBuilder.addNextIntent(new Intent(context, CrashDetectionSettingsActivity.class));
            denyStackBuilder.addNextIntent(denyIntent);
            // Request codes 34 and 35, together with the different actions, keep the accept and
            // deny pending intents apart. Types 15 and 17 reuse the same pair of codes.
            PendingIntent acceptPendingIntent = acceptStackBuilder.getPendingIntent(34, PendingIntent.FLAG_UPDATE_CURRENT, null);
            PendingIntent denyPendingIntent = denyStackBuilder.getPendingIntent(35, PendingIntent.FLAG_CANCEL_CURRENT, null);
            mBuilder.addAction(R.drawable.ic_check_black_24dp, context.getString(R.string.accept), acceptPendingIntent);
            mBuilder.addAction(R.drawable.ic_close_black_24dp, context.getString(R.string.deny), denyPendingIntent);
        }
        if (typeNotification == 17) {
            // Same accept/deny pattern as type 15, but the target is the follow screen with
            // followers selected. Its back stack is only splash and main page.
            Intent acceptIntent = new Intent(context, SocialFollowActivity.class);
            acceptIntent.putExtra("EXTRA_FOLLOWERS", true);
            TaskStackBuilder acceptStackBuilder = TaskStackBuilder.create(context);
            acceptStackBuilder.addNextIntent(new Intent(context, SplashScreenActivity.class));
            acceptStackBuilder.addNextIntent(new Intent(context, MainPageActivity.class));
            acceptStackBuilder.addNextIntent(acceptIntent);
            acceptIntent.putExtra("push", true);
            acceptIntent.putExtra("NOTIFICATION_REQUEST_USER_ID", params.get("cid"));
            acceptIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            acceptIntent.setAction("CONFIRM");
            Intent denyIntent = new Intent(context, SocialFollowActivity.class);
            denyIntent.putExtra("EXTRA_FOLLOWERS", true);
            denyIntent.putExtra("push", true);
            denyIntent.putExtra("NOTIFICATION_REQUEST_USER_ID", params.get("cid"));
            denyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            denyIntent.setAction("DENY");
            TaskStackBuilder denyStackBuilder = TaskStackBuilder.create(context);
            denyStackBuilder.addNextIntent(new Intent(context, SplashScreenActivity.class));
            denyStackBuilder.addNextIntent(new Intent(context, MainPageActivity.class));
            denyStackBuilder.addNextIntent(denyIntent);
            PendingIntent acceptPendingIntent = acceptStackBuilder.getPendingIntent(34, PendingIntent.FLAG_UPDATE_CURRENT, null);
            PendingIntent denyPendingIntent = denyStackBuilder.getPendingIntent(35, PendingIntent.FLAG_CANCEL_CURRENT, null);
            mBuilder.addAction(R.drawable.ic_check_black_24dp, context.getString(R.string.accept), acceptPendingIntent);
            mBuilder.addAction(R.drawable.ic_close_black_24dp, context.getString(R.string.deny), denyPendingIntent);
        }
        // Only the first delivered push, or a type 15 or 17 request, shows its own text. For
        // example, with numSent 2 and type 9, the type was set to -1 above, so the generic "more
        // messages" string is shown and a tap opens the splash screen.
        if (numSent == 0 || typeNotification == 15 || typeNotification == 17) {
            mBuilder.setContentText(msg);
        } else
            mBuilder.setContentText(context.getString(R.string.push_more_messages));

        // Types 15 and 17 get no tap target, so the user answers them through the two action
        // buttons.
        if (!(typeNotification == 15 || typeNotification == 17))
            mBuilder.setContentIntent(actionIntent);

        // With no logged-in user, nothing is posted and the counter is not increased. The alarm
        // sound and preference writes above have already happened.
        if (UserSingleton.get().getUser() == null)
            return;

        // Posting under the caller's ID replaces any earlier notification with that ID, which is
        // how collapsed pushes show up as one entry.
        mNotificationManager.notify(notificationID, mBuilder.build());
        // This count is what later calls compare against to decide collapsing, so each posted push
        // moves the next one toward the generic text.
        PushNotificationsPreferences.get().setDeliveredPushNotifications(numSent + 1);
    }

    public void startBackgroundPositionUseNotification(Context context) {
        // Show only if not already shown
        if (!backgroundNotificationShown) {
            String value = context.getString(R.string.app_label);
            // Intent pointing to main activity
            Intent mainIntent = new Intent(context, MainPageActivity.class);
            // Tapping the ongoing notification opens the main page. Request code 0 with no flags
            // reuses a matching existing pending intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);

            // Build info text for the notification
            String strTitle = context.getString(R.string.app_name)
                    + context.getString(R.string.background_location_push_notification_title);
            String strMessage = context.getString(R.string.background_location_push_notification_text);

            // For android O and above, needs a channel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created only together with the compat manager, so it is
                // registered once. Its ID and name are both the app label, and the builder below
                // posts to that same ID.
                if (notificationCompatManager == null) {
                    /* Create the needed items for android O notifications */
                    String channelDescription = AppHelpers.concatTwoStrings(value, " background use notification");
                    NotificationChannel channel = new NotificationChannel(value, value, NotificationManager.IMPORTANCE_DEFAULT);
                    channel.setDescription(channelDescription);
                    notificationCompatManager = NotificationManagerCompat.from(context);
                    notificationCompatManager.createNotificationChannel(channel);
                }

                /* Create the notification using notification manager compat */
                Notification notification = new Notification.Builder(context, value)
                        .setContentTitle(strTitle)
                        .setStyle(new Notification.BigTextStyle().bigText(strMessage))
                        .setContentText(strMessage)
                        .setCategory(Notification.CATEGORY_MESSAGE)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.mipmap.ic_launcher_transparent)
                        .setOngoing(true)
                        .setAutoCancel(false)
                        .build();
                /* Notify new background used using notification manager compat*/
                notificationCompatManager.notify(NOTIFICATION_ID_BACKGROUND_USE, notification);
            } else {
                // The system manager is fetched once and kept, so cancel can reach it later.
                if (notificationManager == null) {
                    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                }
                /* Build the notification using notification builder */
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "com.sitael.esb.prophete")
                        .setContentTitle(strTitle)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(strMessage))
                        .setContentText(strMessage)
                        .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                        .setContentIntent(pendingIntent)
                        .setOngoing(true)
                        .setAutoCancel(false);
                // setOngoing(true) with auto-cancel off keeps the notification in place until
                // cancelBackgroundPositionUseNotification removes it with the same ID.
                mBuilder.setSmallIcon(R.mipmap.ic_launcher_transparent);
                /* Inform background usage using notification manager */
                notificationManager.notify(NOTIFICATION_ID_BACKGROUND_USE, mBuilder.build());
            }
            // Save that notification is being shown
            this.backgroundNotificationShown = true;
        }
    }
}
