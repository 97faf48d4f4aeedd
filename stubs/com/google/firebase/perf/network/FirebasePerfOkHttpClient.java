// Stand-in for Firebase Performance Monitoring's OkHttp wrapper (com.google.firebase:firebase-perf),
// which is not served. The call runs unchanged; only its duration and outcome are logged.
package com.google.firebase.perf.network;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {

    private static final String TAG = "FirebasePerf";

    private FirebasePerfOkHttpClient() {
    }

    /**
     * Enqueues the call and hands every result to the given callback.
     */
    public static void enqueue(final Call call, final Callback callback) {
        final long start = SystemClock.elapsedRealtime();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call failedCall, IOException e) {
                Log.d(TAG, failedCall.request().url() + " failed after " + (SystemClock.elapsedRealtime() - start) + " ms");
                callback.onFailure(failedCall, e);
            }

            @Override
            public void onResponse(Call answeredCall, Response response) throws IOException {
                Log.d(TAG, answeredCall.request().url() + " answered " + response.code() + " after " + (SystemClock.elapsedRealtime() - start) + " ms");
                callback.onResponse(answeredCall, response);
            }
        });
    }
}
