package com.talnoria.esocialbike.mobileapp.model.daos;

import android.content.SharedPreferences;

import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;

/**
 * Manage the stored data of an user using {@link android.content.SharedPreferences}.
 */
public class UserDAO extends BaseDAO
{
    /**
     * Deletes the values stored into the SharedPreferences so a User can't get auto-loged in
     */
    public void deleteLoginInfo() {
        final SharedPreferences.Editor prefsEditor = sharedPrefs.edit();

        prefsEditor.clear();
        prefsEditor.apply();
    }

    /**
     * Gets the login info stored into the sharedPreferences
     *
     * @return User obj with the information
     */
    public User getLoginInfo() {
        // Init the User object and get basic data
        String userId = sharedPrefs.getString("userId", null);
        String apiKey = sharedPrefs.getString("apiKey", null);
        User loginUserInfo = new User(userId);

        // If the login method is eBike then get the email and password info
        if (getLoginType().equals("eb")) {
            String email = sharedPrefs.getString("email", null);
            String password = sharedPrefs.getString("password", null);

            loginUserInfo.setEmail(email);
            loginUserInfo.setPassword(password);
        }
        // If it's a Facebook account then just query for the fbID
        else {
            String fbID = sharedPrefs.getString("fbid", null);
            loginUserInfo.setFbId(fbID);
        }

        // Store the final values of the user into the object
        loginUserInfo.setUserId(userId);
        loginUserInfo.setApiKey(apiKey);

        // Return the User object with the data
        return loginUserInfo;
    }

    /**
     * Gets the login type of the user.
     *
     * @return {@code String} with the type of the account of the user
     */
    public String getLoginType() {
        return sharedPrefs.getString("loginType", null);
    }

    /**
     * Checks if the user has login info.
     *
     * @return {@code boolean} value with the result
     */
    public boolean isLoggedUser() {
        return sharedPrefs.getString("loginType", null) != null;
    }

    /**
     * Stores the login info of the user into the sharedPreferences.
     *
     * @param userLogin the user whose data is stored
     * @param loginType the login type of the account
     */
    public void setLoginInfo(final User userLogin, final String loginType) {
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();

        prefsEditor.putString("loginType", loginType);

        if (loginType.equals("eb") || loginType.equals("eb")) {
            prefsEditor.putString("email", userLogin.getEmail());
            prefsEditor.putString("password", userLogin.getPassword());
        } else {
            prefsEditor.putString("username", userLogin.getUsernameToShow());
            prefsEditor.putString("fbid", userLogin.getFbId());
        }

        prefsEditor.putString("userId", userLogin.getUserId());
        prefsEditor.putString("apiKey", userLogin.getApiKey());
        prefsEditor.apply();
    }
}
