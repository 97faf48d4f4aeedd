/*
 * Static logging facade whose methods all have empty bodies, so every log call made through it is
 * accepted and discarded. Nothing is printed, stored or rethrown.
 */
package com.talnoria.esocialbike.mobileapp.lib.logger;

/** Logging static class wrapper. */
public class TalnoriaLogger {

    /**
     * Private, so the class is used only through its static methods.
     */
    private TalnoriaLogger() {
        //Do nothing
    }

    public static void logVerbose(String TAG, String message) {
    }

    public static void logInfo(String TAG, String message) {
    }

    public static void logError(String TAG, String message) {
    }

    /**
     * Overload with a Throwable, called by the other classes here. It also does nothing, so errors
     * they report leave no trace.
     */
    public static void logError(String TAG, String message, Throwable throwable) {
    }

    public static void logWarning(String TAG, String message) {
    }

    public static void logWarning(String TAG, String message, Throwable throwable) {
    }

    public static void logDebug(String TAG, String message) {
    }

    public static void logDebug(String TAG, String message, Throwable throwable) {
    }
}
