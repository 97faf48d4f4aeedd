package com.talnoria.esocialbike.mobileapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class UserSingletonUtil {

    /**
     * Recovers the user singleton saved in the shared preferences.
     *
     * @param context
     */
    public static void resumeSingleton(Context context) {
        // The "resume" file and "UserSingleton" key must match saveSingleton.
        SharedPreferences mPrefs = context.getSharedPreferences("resume", Context.MODE_PRIVATE);
        // Reading tries Gson's default date format first, then yyyy-MM-dd. If both fail to parse, the
        // current UserSingleton is left unchanged.
        Gson gson = new Gson();
        String json = mPrefs.getString("UserSingleton", ""); // Return empty string if not exists

        if (!"".equalsIgnoreCase(json)) {
            try {
                UserSingleton.set(gson.fromJson(json, UserSingleton.class));
            }catch (JsonSyntaxException e){
                // fall back to the yyyy-MM-dd date format
                try {
                    UserSingleton.set(new GsonBuilder().setDateFormat("yyyy-MM-dd").create()
                            .fromJson(json, UserSingleton.class));
                }catch (JsonSyntaxException ex) { /* error! */ }
            }
        }
    }


    /**
     * Saves the user singleton in the shared preferences.
     *
     * @param context
     */
    public static void saveSingleton(Context context) {

        SharedPreferences mPrefs = context.getSharedPreferences("resume", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        // Writes with Gson's default date format; resumeSingleton must be able to read back
        // whatever format this produces.
        Gson gson = new Gson();

        String json = gson.toJson(UserSingleton.get());
        prefsEditor.putString("UserSingleton", json);
        prefsEditor.apply();
    }
}
