package com.talnoria.esocialbike.mobileapp.model.helpers.playservices;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.UserLogic;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;

/**
 * One-time push token cleanup: deletes the device's current FCM registration token, so that
 * Firebase issues a fresh one, and registers the fresh token with the server. Started by
 * MainPageActivity when Play Services are available; once it has succeeded it does nothing more.
 */
public class DeleteTokenService extends IntentService {

    private static final String TAG = DeleteTokenService.class.getSimpleName();

    /** Saved once the old token has been replaced. */
    private static final String PUSH_TOKEN_REFRESHED = "PUSH_TOKEN_REFRESHED";

    public DeleteTokenService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (SharedPreferenceManager.get().getBoolean(PUSH_TOKEN_REFRESHED, false)) {
            return;
        }
        FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(deleteTask -> {
            if (!deleteTask.isSuccessful()) {
                TalnoriaLogger.logWarning(TAG, "Push token not deleted, will retry on next start");
                return;
            }
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(tokenTask -> {
                if (!tokenTask.isSuccessful() || tokenTask.getResult() == null) {
                    TalnoriaLogger.logWarning(TAG, "No new push token, will retry on next start");
                    return;
                }
                new UserLogic().setPushToken(tokenTask.getResult(), new Handler(Looper.getMainLooper()));
                SharedPreferenceManager.get().save(PUSH_TOKEN_REFRESHED, true);
            });
        });
    }
}
