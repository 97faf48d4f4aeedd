/*
 * Keeps a count of delivered push notifications as one int in the private "push_preferences" file,
 * reached through a lazily created singleton and the application context from
 * ApplicationSingleton.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.pushnotifications;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

public class PushNotificationsPreferences {

    private static PushNotificationsPreferences instance;

    // Hacemos el constructor privado, ya que accedemos a traves del singleton
    private PushNotificationsPreferences()
    { }

    private SharedPreferences.Editor getEditor()
    {
        ApplicationSingleton app = ApplicationSingleton.getApplication();
        Context context = app.getContext();

        return context.getSharedPreferences("push_preferences",
                Context.MODE_PRIVATE).edit();
    }

    public static PushNotificationsPreferences get()
    {
        if (instance == null)
            instance = new PushNotificationsPreferences();

        return instance;
    }

    /**
     * Clears the whole file, which resets the count read by getDeliveredPushNotifications() to 0.
     */
    public void clearDeliveredPushNotifications()
    {
        SharedPreferences.Editor editor = getEditor();
        editor.clear();
        editor.apply();
    }

    public int getDeliveredPushNotifications()
    {
        ApplicationSingleton app = ApplicationSingleton.getApplication();
        Context context = app.getContext();

        SharedPreferences preferences = context.getSharedPreferences("push_preferences",
                Context.MODE_PRIVATE);
        // Defaults to 0 when nothing has been stored.
        return preferences.getInt("delivered_push_notification", 0);
    }

    /**
     * Stores the given value as is; counting up is left to the caller, e.g. read 2 and pass 3.
     * Uses apply(), so a read right after sees the new value while the disk write finishes later.
     */
    public void setDeliveredPushNotifications(int i) {

        SharedPreferences.Editor editor = getEditor();
        editor.putInt("delivered_push_notification", i);
        editor.apply();

    }

}
