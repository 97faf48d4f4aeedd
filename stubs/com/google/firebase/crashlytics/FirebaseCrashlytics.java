// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which is not served.
// It only writes what the app reports to the Android log; nothing is sent anywhere.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";

    private static FirebaseCrashlytics instance;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    /**
     * Records a non-fatal exception.
     */
    public void recordException(Throwable throwable) {
        Log.w(TAG, "non-fatal exception recorded", throwable);
    }

    /**
     * Adds a line to the custom log.
     */
    public void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /**
     * Sets the user id attached to later reports.
     */
    public void setUserId(String identifier) {
        Log.i(TAG, "user id: " + identifier);
    }

    /**
     * Sets a key/value pair attached to later reports.
     */
    public void setCustomKey(String key, String value) {
        Log.i(TAG, key + ": " + value);
    }
}
