// Stand-in for the Flurry analytics agent (com.flurry.android:analytics), which is not served.
// It counts the open sessions and keeps the user properties in memory and, when logging is enabled,
// writes sessions and events to the Android log. Nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private static boolean logEnabled = true;
    private static boolean captureUncaughtExceptions = false;
    private static boolean exceptionHandlerInstalled = false;
    private static int openSessions = 0;
    private static int age = -1;
    private static byte gender = -1;

    private FlurryAgent() {
    }

    public static synchronized void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * The stand-in never reads the device location, so there is nothing to switch off.
     */
    public static void setReportLocation(boolean report) {
    }

    /**
     * While on, uncaught exceptions are logged before the previous handler gets them.
     */
    public static synchronized void setCaptureUncaughtExceptions(boolean capture) {
        captureUncaughtExceptions = capture;
        if (capture && !exceptionHandlerInstalled) {
            exceptionHandlerInstalled = true;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable error) {
                    if (captureUncaughtExceptions) {
                        Log.e(TAG, "uncaught exception in " + thread.getName(), error);
                    }
                    if (previous != null) {
                        previous.uncaughtException(thread, error);
                    }
                }
            });
        }
    }

    /**
     * Opens a session. Sessions nest: each onStartSession needs its onEndSession.
     */
    public static synchronized void onStartSession(Context context, String key) {
        openSessions++;
        log("session started (" + openSessions + " open)");
    }

    public static synchronized void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
        log("session ended (" + openSessions + " open)");
    }

    public static synchronized void setAge(int value) {
        age = value;
        log("age " + age);
    }

    public static synchronized void setGender(byte value) {
        gender = value;
        log("gender " + gender);
    }

    public static synchronized void logEvent(String eventId) {
        log("event " + eventId + (openSessions == 0 ? " (no open session)" : ""));
    }

    private static void log(String message) {
        if (logEnabled) {
            Log.i(TAG, message);
        }
    }
}
