/*
 * Wraps FirebaseAnalytics to log fixed event names, each tagged with the current user's id.
 * init(context) must run before getInstance(), which returns null until then. Repeated init calls
 * keep the first instance.
 */
package com.talnoria.esocialbike.mobileapp.util.manager;

import android.content.Context;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsManager {

    private static FirebaseAnalyticsManager instance;
    public FirebaseAnalytics firebaseAnalytics;
    private FirebaseAnalyticsManager(Context context) {
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    private void logEvent(String eventType){
        Bundle params = new Bundle();
        // This reads UserSingleton's current user, so logging requires a logged-in user.
        params.putString("user_id", UserSingleton.get().getUser().getUserId());

        firebaseAnalytics.logEvent(eventType, params);
    }

    public static FirebaseAnalyticsManager getInstance(){
        return instance;
    }

    public static void init(Context context){
        if (instance == null){
            instance = new FirebaseAnalyticsManager(context);
        }
    }

    public void logChosenDestinationClick()
    {
        logEvent("navigation_destination_chosen");
    }

    public void logNavigationTabClick(){
        logEvent("navigation_tab_clicked");
    }

    public void logRouteRecordingEvent(){
        logEvent("route_recording_started");
    }
}
