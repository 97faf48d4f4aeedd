// Stand-in for Firebase Cloud Messaging's service base class (com.google.firebase:firebase-messaging),
// which is not served. It is a plain started Service; messages reach it by a direct call of
// onMessageReceived (for example from a test that builds a RemoteMessage).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;

public abstract class FirebaseMessagingService extends Service {

    /**
     * Called for each data or notification message that reaches the app.
     */
    public void onMessageReceived(@NonNull RemoteMessage message) {
    }

    /**
     * Called when the registration token of this installation changes.
     */
    public void onNewToken(@NonNull String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
