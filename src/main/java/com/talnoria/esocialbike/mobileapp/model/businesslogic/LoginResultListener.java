package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.os.Handler;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewLoginActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;

/**
 * Turns the result of an automatic login into the activity to open, sent to the handler as
 * what 0 with the activity class as obj: the main page after a successful login, or after a
 * failed request when the stored user has an id (offline start); the login page otherwise.
 */
class LoginResultListener implements VolleyResponseListener {

    private final Handler handler;
    private final User user;

    LoginResultListener(Handler handler, User user) {
        this.handler = handler;
        this.user = user;
    }

    @Override
    public void onResponseParsed(String apiMethodName, Object response) {
    }

    @Override
    public void onResponseError(String apiMethodName, int statusCode) {
        if (user.getUserId() != null) {
            UserSingleton.get().setUser(user);
            handler.obtainMessage(0, MainPageActivity.class).sendToTarget();
        } else {
            handler.obtainMessage(0, NewLoginActivity.class).sendToTarget();
        }
    }

    @Override
    public void onResponseSuccess(String apiMethodName, String responseCode) {
        // LoginLogic answers "0" once the user is logged in and stored.
        if (String.valueOf(0).equals(responseCode)) {
            handler.obtainMessage(0, MainPageActivity.class).sendToTarget();
        } else {
            handler.obtainMessage(0, NewLoginActivity.class).sendToTarget();
        }
    }
}
