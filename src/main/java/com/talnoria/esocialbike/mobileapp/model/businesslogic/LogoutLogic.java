package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.daos.UserDAO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferencesKey;

/**
 * Local logout: nothing is sent to the server.
 */
public class LogoutLogic extends BaseLogic {

    /**
     * Forgets the stored login (so no auto-login happens), the preferences, the cached responses
     * and the user in memory, then marks the logout in the "resume" preferences so the login
     * screen knows it was reached through a logout.
     */
    public void processLogout(Activity activity) {
        new UserDAO().deleteLoginInfo();

        SharedPreferenceManager.get().clear(activity);

        VolleyRestHelper.getInstance().getRequestQueue(activity).getCache().clear();

        UserSingleton.get().setUser(null);
        UserSingleton.get().setLoginType(null);

        SharedPreferences.Editor resumeEditor =
                activity.getSharedPreferences(SharedPreferencesKey.PREFERENCE_RESUME, Context.MODE_PRIVATE).edit();
        resumeEditor.putBoolean("isLogout", true);
        resumeEditor.apply();
    }
}
