/*
 * Process-wide singleton that sends bike-list, personal-page, profile-update and trip-reset
 * requests and takes their Volley callbacks itself. Retry state lives in fields: the request
 * methods store the listener, filter or user id, onResponseError reschedules while they are set,
 * and success or parsed callbacks clear them. A parsed update_user response replaces the stored
 * user, refreshes its saved copy, signals the menu, cancels queued profile-update posts and
 * fetches exchange rates.
 */
package com.talnoria.esocialbike.mobileapp.util;

import app.text.AppHelpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.exchangerates.ExchangeRatesLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.UpdateUserDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.util.manager.CaloriesManager;
import com.talnoria.esocialbike.mobileapp.util.manager.MileageManager;
import com.talnoria.esocialbike.mobileapp.util.manager.RideTimeManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class HTTPClientUtil implements VolleyResponseListener {
    /**
     * Empty marker posted on the bus once a parsed update_user response has been stored and
     * persisted.
     */
    public class OnUpdateMenuUIEvent { }

    /**
     * Each stored listener is called at most once, because every delivery clears it.
     */
    public interface OnBikeListReceivedListener {
        void onBikeListReceived(List<BikeEntity> bikeEntities);
    }

    /**
     * Bound to the Looper of the thread that ran initialize(), which must have one; updateUserTask
     * and trip-reset retries run there.
     */
    private Handler handler;
    private Runnable updateUserTask;
    /**
     * Non-null while a personal-page request may be retried; cleared by any success and by a
     * parsed update_user response.
     */
    private String personalPageUserId;

    private OnBikeListReceivedListener bikeListListener;
    /**
     * Not sent with the request; it only marks that a failed bike-list request should be retried.
     */
    private String bikeListFilter;

    private static HTTPClientUtil instance;

    private HTTPClientUtil() {
        handler = new Handler(Looper.myLooper());
        updateUserTask = new Runnable() {
            @Override
            public void run() {
                UpdateUserDTO updateUserDTO = new UpdateUserDTO(AppHelpers.getCurrentUserId(), AppHelpers.getCurrentUserApiKey());
                updateUserDTO.setFbId(UserSingleton.get().getUser().getFbId());
                updateUserDTO.setDeltaMileage(MileageManager.get().getDeltaDistance());
                updateUserDTO.setDeltaRideTime(RideTimeManager.get().getDeltaDuration());
                // Null calories stay null instead of becoming 0.
                Integer deltaKCal = (CaloriesManager.get().getDeltakCal() != null) ? CaloriesManager.get().getDeltakCal().intValue() : null;
                updateUserDTO.setDeltaCalBurnt(deltaKCal);
                PersonalPageLogic personalPageLogic = new PersonalPageLogic();
                // The empty listener means a failed delta upload is neither retried nor reported.
                personalPageLogic.updateProfile(updateUserDTO, true, new VolleyResponseListener() {
                    @Override
                    public void onResponseSuccess(String URI, String result) { }

                    @Override
                    public void onResponseError(String URI, int code) { }

                    @Override
                    public void onResponseParsed(String uri, Object result) { }

                });
            }
        };
    }

    public static HTTPClientUtil getInstance() {
        // Fails until initialize() has run once.
        if(instance == null) {throw new ExceptionInInitializerError("HTTPClientUtil must be initialized. Call initialize() first.");}
        else{return instance;}
    }

    public static void initialize() {if(instance == null) {instance = new HTTPClientUtil();}}

    public void getBikeListRecursive(String bikeListFilter, OnBikeListReceivedListener listener) {
        this.bikeListListener = listener;
        this.bikeListFilter = bikeListFilter;
        // Only this object is passed; replies reach the callbacks below, which use the stored
        // listener and filter.
        BikeListLogic.getBikeList(this);
    }

    public void getPersonalPageRecursive(String userId) {
        this.personalPageUserId = userId;
        PersonalPageLogic personalPageLogic = new PersonalPageLogic();
        personalPageLogic.getPersonalPage(personalPageUserId, true, this);
    }

    @Override
    public void onResponseSuccess(String URI, String result) {
        // Any success, on any path, clears both retry markers, so a later error on either path is
        // no longer rescheduled.
        personalPageUserId = null;
        bikeListFilter = null;
        if(ApplicationSingleton.getApplication().getPath("bikeUserList").equals(URI)){
            // Only the exact result string "3" on the bike-list path yields an empty list here.
            if(Integer.toString(3).equals(result)){
                if(bikeListListener != null){
                    bikeListListener.onBikeListReceived(new ArrayList<>());
                    bikeListListener = null;
                }
            }
        }
    }

    @Override
    public void onResponseError(String URI, int code) {
        // An error on the update_user path re-requests the personal page after one minute;
        // getPersonalPageRecursive stores the id again, so repeated errors keep rescheduling.
        if(ApplicationSingleton.getApplication().getPath("update_user").equals(URI)) {
            if(personalPageUserId != null){
                // new Handler() uses the Looper of the thread delivering the error, and the
                // runnable reads personalPageUserId when it fires, not when posted.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HTTPClientUtil.this.getPersonalPageRecursive(personalPageUserId);
                    }
                }, 60000); // 1 minute
            }
        } else if (ApplicationSingleton.getApplication().getPath("bikeUserList").equals(URI)) {
            if(bikeListFilter != null){
                // Retries after 30 seconds with the same filter and listener, both read when the
                // runnable fires.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HTTPClientUtil.this.getBikeListRecursive(bikeListFilter, bikeListListener);
                    }
                }, 30000); // 30 seconds
            }
        }
    }

    @Override
    public void onResponseParsed(String uri, Object result) {
        if(ApplicationSingleton.getApplication().getPath("update_user").equals(uri)) {
            personalPageUserId = null;
            User user = (User) result;
            UserSingleton.get().setUser(user);

            SharedPreferenceManager oneShotInstance = SharedPreferenceManager.getOneShotInstance(
                    ApplicationSingleton.getApplication().getContext(),"resume",Context.MODE_PRIVATE);
            String userPersistedData = oneShotInstance.
                    getString("UserSingleton", "");
            // Only an already saved, non-empty copy is overwritten with the whole UserSingleton as
            // JSON; if nothing is saved, nothing is written.
            if (userPersistedData != null && !userPersistedData.isEmpty()) {
                String userData = new Gson().toJson(UserSingleton.get());
                SharedPreferenceManager.getOneShotInstance(
                        ApplicationSingleton.getApplication().getContext(), "resume",
                        Context.MODE_PRIVATE).save("UserSingleton", userData);
            }
            // Posted after the user is stored and persisted, so subscribers read the new data.
            BusManager.getInstance().post(new OnUpdateMenuUIEvent());
            // Drops queued posts of updateUserTask on this handler; a request already sent is not
            // cancelled.
            if(updateUserTask != null){
                handler.removeCallbacks(updateUserTask);
            }
            else {
                updateUserTask = new Runnable() {
                    @Override
                    public void run() {
                        UpdateUserDTO updateUserDTO = new UpdateUserDTO(AppHelpers.getCurrentUserId(), AppHelpers.getCurrentUserApiKey());
                        updateUserDTO.setFbId(UserSingleton.get().getUser().getFbId());
                        updateUserDTO.setDeltaMileage(MileageManager.get().getDeltaDistance());
                        updateUserDTO.setDeltaRideTime(RideTimeManager.get().getDeltaDuration());
                        Integer deltaKCal = (CaloriesManager.get().getDeltakCal() != null) ? CaloriesManager.get().getDeltakCal().intValue() : null;
                        updateUserDTO.setDeltaCalBurnt(deltaKCal);
                        PersonalPageLogic personalPageLogic = new PersonalPageLogic();
                        personalPageLogic.updateProfile(updateUserDTO, true, new VolleyResponseListener() {
                            @Override
                            public void onResponseSuccess(String URI, String result) { }

                            @Override
                            public void onResponseError(String URI, int code) { }

                            @Override
                            public void onResponseParsed(String uri, Object result) { }

                        });
                    }
                };
                handler.post(updateUserTask);
            }
            // Every parsed update_user response refetches exchange rates; the raw response string
            // is saved under EXCHANGE_RATES and errors are dropped.
            ExchangeRatesLogic exchangeRatesLogic = new ExchangeRatesLogic();
            exchangeRatesLogic.getExchangeRatesFromServer(new VolleyResponseListener() {
                @Override
                public void onResponseSuccess(String URI, String result) {
                    SharedPreferenceManager.get().save("EXCHANGE_RATES", result);
                }

                @Override
                public void onResponseError(String URI, int code) {
                }

                @Override
                public void onResponseParsed(String uri, Object result) {
                }
            });

        } else if (ApplicationSingleton.getApplication().getPath("bikeUserList").equals(uri)) {
            if (bikeListListener != null) {
                // Unchecked cast: the parsed result for this path must be a List<BikeEntity>.
                List<BikeEntity> bikeList = (List<BikeEntity>) result;
                bikeListListener.onBikeListReceived(bikeList);
                // Cleared so a later response on this path cannot call the same listener twice.
                bikeListListener = null;
            }
        }
    }

    /**
     * Sends -1 for every delta to reset the trip counters. On error the reset is resent after one
     * minute, and this repeats until a request does not fail.
     */
    public void resetTripCounters(){
        UpdateUserDTO updateUserDTO = new UpdateUserDTO(AppHelpers.getCurrentUserId(), AppHelpers.getCurrentUserApiKey());
        // UserSingleton must already hold a user, because its fbId and metric flag are read here.
        updateUserDTO.setFbId(UserSingleton.get().getUser().getFbId());
        updateUserDTO.setMetric(UserSingleton.get().getUser().isMetric());
        updateUserDTO.setDeltaCalBurnt(-1);
        updateUserDTO.setDeltaMileage(-1);
        updateUserDTO.setDeltaRideTime(-1L);
        PersonalPageLogic personalPageLogic = new PersonalPageLogic();
        personalPageLogic.updateProfile(updateUserDTO, true, new VolleyResponseListener() {
            @Override
            public void onResponseSuccess(String URI, String result) { }

            @Override
            public void onResponseError(String URI, int code) {
                // Uses the shared handler, so the retry runs on the thread that ran initialize().
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetTripCounters();
                    }
                }, 60000); // 1 minute
            }

            @Override
            public void onResponseParsed(String uri, Object result) { }

        });
    }

    public void stopUpdateUser(){
        // Removes only queued posts of updateUserTask; trip-reset, bike-list and personal-page
        // retries use other runnables and stay scheduled.
        handler.removeCallbacks(updateUserTask);
    }
}
