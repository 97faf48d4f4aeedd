package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.os.Handler;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.daos.UserDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.LoginFacebookRequest;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewLoginActivity;

import java.util.Locale;

/**
 * Logic that defines which is the default page when app starts
 */
public class FirstPageLogic {
    /**
     * Method that depending of the information cached in the device, decides which page is the default page
     */
    public static void showFirstPage(final Handler handler) {
        // Outcomes are delivered through the handler. With no stored user, it gets what 0 with the
        // login activity class as obj. Otherwise LoginResultListener is handed the handler.
        UserDAO userDAO = new UserDAO();
        // if it exists an user
        if(userDAO.isLoggedUser()) {
            // Get the saved information to do a login
            String loginType = userDAO.getLoginType();
            User user = userDAO.getLoginInfo();
            // "eb" means an email/password login. Any other stored type is treated as a Facebook
            // login.
            if(loginType.equals("eb")) {
                LoginLogic.get().login(user.getEmail(), user.getPassword(),
                                       new LoginResultListener(handler, user));
            }
            else {
                LoginFacebookRequest request = new LoginFacebookRequest();
                request.setFbId(user.getFbId());
                // The app name is lower-cased with the default locale, and the profile image URL
                // is sent as empty.
                request.setApp(ApplicationSingleton.getApplication().getString(R.string.app_name).toLowerCase());
                request.setLanguage(Locale.getDefault().getLanguage());
                request.setProfileImageUrl("");
                LoginLogic.get().loginWithFacebook(request,
                                                   new LoginResultListener(handler, user));
            }
        }
        // No user exists in the device
        else {
            // send a message to launch the correct activity
            handler.obtainMessage(0, NewLoginActivity.class).sendToTarget();
            // logout of facebook (if they still exist some facebook cookies stored)
            FacebookManager.getInstance().logOut();
        }
    }
}
