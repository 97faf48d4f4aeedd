package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.text.AppHelpers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Slides of the welcome pages and of the tutorials. The reply (a ScreenPresentationResponse JSON)
 * reaches the listener as text through onResponseSuccess under the tag "presentationScreen"; an
 * empty reply or a failure is an onResponseError.
 */
public class PresentationLogic extends BaseLogic {

    private static final String PATH_KEY = "presentationScreen";

    /**
     * Slides shown on the login and register pages.
     */
    public void getWelcome(VolleyResponseListener listener) {
        getScreens("WELCOME", listener);
    }

    /**
     * Slides of the "discover the app" tutorial.
     */
    public void getTutorial(VolleyResponseListener listener) {
        getScreens("TUTORIAL", listener);
    }

    /**
     * Slides of the "add a bike" tutorial.
     */
    public void getAddBikeTutorial(VolleyResponseListener listener) {
        getScreens("ADD_BIKE_TUTORIAL", listener);
    }

    private void getScreens(String screenType, final VolleyResponseListener listener) {
        String url = getServerPath() + ApplicationSingleton.getApplication().getPath(PATH_KEY);
        String language = Locale.getDefault().getLanguage();

        JSONObject params = new JSONObject();
        try {
            params.put("screenType", screenType);
            params.put("language", language);
            params.put("app", ApplicationSingleton.getApplication().getString(R.string.app_name).toLowerCase());
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, PATH_KEY, GENERIC_ERROR);
            return;
        }

        // Shown before login, so the request carries no credentials.
        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_GET,
                url, params, false, null, null, screenType + "_" + language, socialRequestPriorityNormal,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what != RESPONSE_RECEIVED) {
                            listener.onResponseError(PATH_KEY, msg.what);
                        } else if (msg.obj instanceof Integer) {
                            listener.onResponseError(PATH_KEY, (Integer) msg.obj);
                        } else if (msg.obj == null) {
                            listener.onResponseError(PATH_KEY, RESPONSE_RECEIVED_EMPTY);
                        } else {
                            listener.onResponseSuccess(PATH_KEY, (String) msg.obj);
                        }
                    }
                });
    }
}
