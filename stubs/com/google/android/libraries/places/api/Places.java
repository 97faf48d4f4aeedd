// Stand-in for the Google Places SDK for Android (com.google.android.libraries.places:places), which
// is not served. The client it creates answers from a small table of places held in memory.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private static boolean initialized = false;

    private Places() {
    }

    /**
     * Must run before createClient. The stand-in makes no network calls, so the key is not used.
     */
    public static synchronized void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static synchronized PlacesClient createClient(Context context) {
        if (!initialized) {
            throw new IllegalStateException("Places must be initialized before a client is created");
        }
        return new PlaceTableClient();
    }
}
