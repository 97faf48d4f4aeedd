// Stand-in for an internal of the Play Core library (com.google.android.play.core.internal, not in
// the served core-common/review AARs). Only what app/text/AppHelpers.kt touches: d() writes a
// debug message, a String.format pattern with its arguments, to the Android log.
package com.google.android.play.core.internal;

import android.util.Log;

import java.util.Locale;

public class ag {

    private static final String TAG = "PlayCore";

    public void d(String format, Object... args) {
        Log.d(TAG, args == null || args.length == 0 ? String.valueOf(format) : String.format(Locale.US, String.valueOf(format), args));
    }
}
