// Stand-in for an internal of Google Analytics for Firebase measurement (not served). Only what
// app/text/AppHelpers.kt touches: zzat() gives a log whose zzb(), zze() and zzk() channels (which
// AppHelpers uses for info, warning and notice messages) write to the Android log at info, warning
// and debug priority.
package com.google.android.gms.measurement.internal;

import android.util.Log;

public class zzfl {

    private static final String TAG = "FA";

    private final Logger logger = new Logger();

    public Logger zzat() {
        return logger;
    }

    public static class Logger {

        private final Channel info = new Channel(Log.INFO);
        private final Channel warning = new Channel(Log.WARN);
        private final Channel notice = new Channel(Log.DEBUG);

        public Channel zzb() {
            return info;
        }

        public Channel zze() {
            return warning;
        }

        public Channel zzk() {
            return notice;
        }
    }

    public static class Channel {

        private final int priority;

        Channel(int priority) {
            this.priority = priority;
        }

        public void zza(String message) {
            Log.println(priority, TAG, String.valueOf(message));
        }
    }
}
