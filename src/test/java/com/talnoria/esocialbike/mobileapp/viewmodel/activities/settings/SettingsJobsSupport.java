package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.LoginLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

import stubserver.BackendServer;

/** Shared by the inbox, notification, settings, security and crash tests. */
public final class SettingsJobsSupport {

    private SettingsJobsSupport() {
    }

    /** Registers a rider on the server and logs in through the app's login, as the splash does. */
    public static String login(BackendServer server, String email) {
        String userId = server.addUser(email, "secret", "Ann", "Rider");
        login(email);
        return userId;
    }

    private static void login(String email) {
        LoginLogic.get().login(email, "secret", new VolleyResponseListener() {
            @Override
            public void onResponseSuccess(String tag, String code) {
            }

            @Override
            public void onResponseError(String tag, int code) {
                throw new AssertionError("login failed " + code);
            }

            @Override
            public void onResponseParsed(String tag, Object obj) {
            }
        });
        AppTestSupport.waitFor(() -> UserSingleton.get().getUser() != null
                && email.equals(UserSingleton.get().getUser().getEmail()));
    }

    /**
     * Logs in a rider who owns one bike (an e-bike plus with plus true) and loads the bike list as
     * the home page does, so that the bike is the current one.
     */
    public static String loginWithBike(BackendServer server, String email, boolean plus) {
        String userId = server.addUser(email, "secret", "Ann", "Rider");
        server.addBike(userId, "SN100", "ESB-100", "E-CITY-28");
        server.setBikePlus("SN100", plus);
        login(email);
        boolean[] loaded = new boolean[1];
        BikeListLogic.getBikeList(new VolleyResponseListener() {
            @Override
            public void onResponseSuccess(String tag, String code) {
            }

            @Override
            public void onResponseError(String tag, int code) {
                throw new AssertionError("bike list failed " + code);
            }

            @Override
            public void onResponseParsed(String tag, Object obj) {
                loaded[0] = true;
            }
        });
        AppTestSupport.waitFor(() -> loaded[0]);
        return userId;
    }

    /** The first view in the activity whose text is the given one, or null. */
    public static View viewWithText(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row at position, as laid out on the screen. */
    public static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
