package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.text.AppHelpers;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleUtils;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.daos.DiagnosticDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.BikeInsertRequest;
import com.talnoria.esocialbike.mobileapp.model.dto.BikePreviewRequest;
import com.talnoria.esocialbike.mobileapp.model.dto.BikePreviewResponse;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ApplicationConstant;
import com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer.JSONBikeEntityDeserializer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's bikes: the list from the server, the lookups of the add-bike wizard, the
 * connect/disconnect notices sent to the server, and the local side (bikes stored on the device,
 * Bluetooth state, bike clock).
 * <p>
 * Listener callbacks carry the path key as tag (the bike list: getPath("bikeUserList")); failures
 * carry the HTTP status, 503 without connection or 2 when the server did not answer.
 */
public class BikeListLogic extends BaseLogic {

    private static BikeListLogic instance;

    /**
     * Local store of the user's bikes (table UserBike).
     */
    private final DiagnosticDAO diagnosticDAO = new DiagnosticDAO();

    /**
     * Activity that last used the logic.
     */
    private WeakReference<Activity> caller = new WeakReference<>(null);

    public static BikeListLogic get() {
        if (instance == null) {
            instance = new BikeListLogic();
        }
        return instance;
    }

    //----------------------------------------------------------------------------------------------
    //    SERVER
    //----------------------------------------------------------------------------------------------

    /**
     * Bikes of the current user. The list becomes the user's owned bikes (the one flagged in use
     * is the current bike) and reaches the listener as a List of BikeEntity through
     * onResponseParsed. A reply "3" or an empty reply means no bikes: onResponseSuccess(tag, "3").
     */
    public static void getBikeList(final VolleyResponseListener listener) {
        requestBikeList(UserSingleton.get().getUser().getUserId(), listener);
    }

    /**
     * Same request for userId's bikes; the handler gets what 0 with the List of BikeEntity, what 3
     * when there are no bikes, or the error code as what.
     */
    public void getBikeList(String userId, final Handler handler) {
        requestBikeList(userId, new VolleyResponseListener() {
            @Override
            public void onResponseParsed(String tag, Object response) {
                handler.obtainMessage(RESPONSE_RECEIVED, response).sendToTarget();
            }

            @Override
            public void onResponseSuccess(String tag, String response) {
                handler.sendEmptyMessage(RESPONSE_RECEIVED_EMPTY);
            }

            @Override
            public void onResponseError(String tag, int errorCode) {
                handler.sendEmptyMessage(errorCode);
            }
        });
    }

    /**
     * Reach of the current bike estimated by the server for the given conditions (keys of the
     * calculate_reach_* arrays). The reply reaches the listener as text through
     * onResponseSuccess under the tag "calculateReachGet".
     */
    public static void getCalculatedReach(String loadWeight, String assistLevel, String ridingSurface,
                                          String routeProfile, final VolleyResponseListener listener) {
        final String tag = "calculateReachGet";
        User user = UserSingleton.get().getUser();

        JSONObject params = new JSONObject();
        try {
            params.put("requestUserId", user.getUserId());
            if (user.getCurrentBike() != null) {
                params.put("bikeId", user.getCurrentBike().getId());
            }
            params.put("loadWeight", loadWeight);
            params.put("assistLevel", assistLevel);
            params.put("ridingSurface", ridingSurface);
            params.put("routeProfile", routeProfile);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, tag, GENERIC_ERROR);
            return;
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_GET,
                getServerPath() + ApplicationSingleton.getApplication().getPath(tag), params, true,
                user.getApiKey(), user.getUserId(), user.getUserId(), socialRequestPriorityHigh,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), replyHandler(tag, listener));
    }

    /**
     * Looks a bike up by its serial (from the QR code). The reply (a JSON with "btName", or "" when
     * the serial is unknown) reaches the listener through onResponseSuccess.
     */
    public void findByBikeSerial(String bikeSerial, final VolleyResponseListener listener) {
        final String tag = "bikeFindByBikeSerial";
        User user = UserSingleton.get().getUser();

        JSONObject params = new JSONObject();
        try {
            params.put("requestUserId", user.getUserId());
            params.put("bikeSerial", bikeSerial);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, tag, GENERIC_ERROR);
            return;
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_GET,
                getServerPath() + ApplicationSingleton.getApplication().getPath(tag), params, true,
                user.getApiKey(), user.getUserId(), bikeSerial, socialRequestPriorityHigh,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), replyHandler(tag, listener));
    }

    /**
     * Looks a bike up by its Bluetooth name and serial. The reply (a FindByBTNameDto JSON) reaches
     * the listener through onResponseSuccess; HTTP 412 means the serial does not match.
     */
    public void findByBluetoothName(String userId, String btName, String bikeSerial,
                                    final VolleyResponseListener listener) {
        final String tag = "bikeFindByBtName";
        User user = UserSingleton.get().getUser();

        JSONObject params = new JSONObject();
        try {
            params.put("requestUserId", userId);
            params.put("btName", btName);
            params.put("bikeSerial", bikeSerial);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, tag, GENERIC_ERROR);
            return;
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_GET,
                getServerPath() + ApplicationSingleton.getApplication().getPath(tag), params, true,
                user.getApiKey(), user.getUserId(), btName, socialRequestPriorityHigh,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), replyHandler(tag, listener));
    }

    /**
     * The bikes the server knows among the Bluetooth names, each with its serials and model. The
     * reply reaches the listener as a BikePreviewResponse through onResponseParsed.
     */
    public void getBikesPreview(BikePreviewRequest request, final VolleyResponseListener listener) {
        final String tag = ApplicationConstant.BIKES_PREVIEW;
        postAsCurrentUser(tag, request, listener,
                replyHandler(tag, listener, reply -> new Gson().fromJson(reply, BikePreviewResponse.class)));
    }

    /**
     * Bike models of a brand. The reply (a JSON array of BikeModelData) reaches the listener
     * through onResponseSuccess.
     */
    public void getAllModelsByBrand(String userId, int brandId, final VolleyResponseListener listener) {
        final String tag = "bike_get_all_models";
        User user = UserSingleton.get().getUser();

        JSONObject params = new JSONObject();
        try {
            params.put("requestUserId", userId);
            params.put("brandId", brandId);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, tag, GENERIC_ERROR);
            return;
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_GET,
                getServerPath() + ApplicationSingleton.getApplication().getPath(tag), params, true,
                user.getApiKey(), user.getUserId(), String.valueOf(brandId), socialRequestPriorityNormal,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), replyHandler(tag, listener));
    }

    /**
     * Gives the bike another model of its brand. The reply reaches the listener through
     * onResponseSuccess under the tag "bike_change_model".
     */
    public void changeModel(String userId, String bikeId, String modelName, final VolleyResponseListener listener) {
        final String tag = ApplicationConstant.BIKE_CHANGE_MODEL;
        User user = UserSingleton.get().getUser();

        JSONObject body = new JSONObject();
        try {
            body.put("requestUserId", userId);
            body.put("bikeId", bikeId);
            body.put(ApplicationConstant.SELECTED_BIKE_MODEL, modelName);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, tag, GENERIC_ERROR);
            return;
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_POST,
                getServerPath() + ApplicationSingleton.getApplication().getPath(tag), body, true,
                user.getApiKey(), user.getUserId(), user.getUserId(), socialRequestPriorityNormal,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), replyHandler(tag, listener));
    }

    /**
     * Sends the bike, its battery, its purchase and its rider as the add-bike wizard collected
     * them. The reply ({"error", "bikeId", "batterySerial"}) reaches the listener through
     * onResponseSuccess under the tag "bikeInsert".
     */
    public void insertBike(BikeInsertRequest request, final VolleyResponseListener listener) {
        final String tag = ApplicationConstant.ADD_BIKE_BIKE_INSERT;
        postAsCurrentUser(tag, request, listener, replyHandler(tag, listener));
    }

    /**
     * Tells the server that the current user connected to the bike, with the board services found
     * (null for a classic Bluetooth link). The handler gets what 0 when accepted, 2 on a server
     * error and 503 without connection.
     */
    public void setConnectToBike(String bikeSerial, ArrayList<Integer> boardServices, Handler handler) {
        User user = UserSingleton.get().getUser();

        JSONObject body = new JSONObject();
        try {
            body.put("requestUserId", user.getUserId());
            body.put("bikeSerial", bikeSerial);
            if (boardServices != null) {
                body.put("boardServices", new JSONArray(boardServices));
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            handler.sendEmptyMessage(SERVER_ERROR);
            return;
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_POST,
                getServerPath() + ApplicationSingleton.getApplication().getPath("userConnectToBike"), body, true,
                user.getApiKey(), user.getUserId(), user.getUserId(), socialRequestPriorityNormal,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), statusHandler(handler));
    }

    /**
     * Registers the bike to the current user, confirmed by the e-mail of the bike's owner. The
     * reply ({"isWarrantyAboutToExpire", "batterySerial", "timestamp"}) reaches the listener
     * through onResponseSuccess under the tag "userConnectToBike"; HTTP 404 means a wrong e-mail.
     */
    public void setConnectToBikeForRegister(String bikeId, final VolleyResponseListener listener, String email,
                                            ArrayList<Integer> boardServices) {
        final String tag = "userConnectToBike";
        User user = UserSingleton.get().getUser();

        JSONObject body = new JSONObject();
        try {
            body.put("requestUserId", user.getUserId());
            body.put("bikeId", bikeId);
            body.put("bikeOwnerMail", email);
            if (boardServices != null) {
                body.put("boardServices", new JSONArray(boardServices));
            }
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, tag, GENERIC_ERROR);
            return;
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_POST,
                getServerPath() + ApplicationSingleton.getApplication().getPath(tag), body, true,
                user.getApiKey(), user.getUserId(), user.getUserId(), socialRequestPriorityHigh,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), replyHandler(tag, listener));
    }

    /**
     * Tells the server that the current user disconnected from the bike. The handler gets what 0
     * when accepted, 2 on a server error and 503 without connection.
     */
    public void setDisconnectToBike(String bikeSerial, Handler handler) {
        User user = UserSingleton.get().getUser();
        if (user == null) {
            return;
        }

        JSONObject body = new JSONObject();
        try {
            body.put("requestUserId", user.getUserId());
            body.put("bikeSerial", bikeSerial);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            handler.sendEmptyMessage(SERVER_ERROR);
            return;
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_POST,
                getServerPath() + ApplicationSingleton.getApplication().getPath("batteryDisconnectBike"), body, true,
                user.getApiKey(), user.getUserId(), user.getUserId(), socialRequestPriorityNormal,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), statusHandler(handler));
    }

    /**
     * Sets the clock written to the bike from the date of a Google server (the phone's time when
     * it cannot be read).
     */
    public void setClockBoardFromGoogle() {
        new GoogleDateUtils().getCurrentDateFromHeaders(date -> {
            if (date != null) {
                DataLoggerLogic.get().setClockOnBoard(date);
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    //    LOCAL
    //----------------------------------------------------------------------------------------------

    /**
     * Keeps the activity that is using the logic.
     */
    public void setCaller(Activity activity) {
        caller = new WeakReference<>(activity);
    }

    /**
     * Bluetooth state, reported to the handler as what 0 (no Bluetooth), 1 (off) or 2 (on).
     */
    public void checkIfBTisEnabled(Handler handler) {
        BTConnectionManager manager = BTConnectionManager.getInstance();
        manager.setHandler(handler);
        manager.isBluetoothEnabled();
    }

    /**
     * Bikes paired with the phone: Bluetooth name to address.
     */
    public static Map<String, String> getSavedBikeMap(Context context) {
        Map<String, String> savedBikes = new HashMap<>();
        BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(context);
        if (adapter != null) {
            try {
                Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
                if (bondedDevices != null) {
                    for (BluetoothDevice device : bondedDevices) {
                        if (device.getName() != null) {
                            savedBikes.put(device.getName(), device.getAddress());
                        }
                    }
                }
            } catch (SecurityException e) {
                // Without the Bluetooth permission no paired device can be listed.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return savedBikes;
    }

    /**
     * Bluetooth address of a bike: its name ends with the 12 hex digits of the address, e.g.
     * "ESB_A1B2C3D4E5F6" gives "A1:B2:C3:D4:E5:F6". Any other name is returned as it is: the bike
     * can still be found by name while scanning, and a connection by address fails as an abnormal
     * name.
     */
    public String fromBtNameToMACAddress(String btName) {
        if (btName == null) {
            return null;
        }
        String name = btName.trim();
        if (name.length() < 12) {
            return name;
        }
        String hex = name.substring(name.length() - 12).toUpperCase();
        if (!hex.matches("[0-9A-F]{12}")) {
            return name;
        }
        StringBuilder address = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                address.append(':');
            }
            address.append(hex, i, i + 2);
        }
        return address.toString();
    }

    /**
     * Stores a bike of the user on the device.
     */
    public void addBike(String userId, String bikeId, String btName, boolean isPlus) {
        diagnosticDAO.addBike(btName, bikeId, userId, isPlus);
    }

    /**
     * True when the user has bikes stored on the device.
     */
    public boolean checkIfBike(String userId) {
        return diagnosticDAO.checkBike(userId);
    }

    /**
     * Makes the bike the one in use on the device (the diagnostic data are about it).
     */
    public void setCurrentBikeForDiagnostic(String btName, String bikeSerial, String userId, boolean isPlus) {
        diagnosticDAO.setCurrentBike(btName, bikeSerial, userId, isPlus);
    }

    /**
     * Serial (index 0) and Bluetooth name (index 1) of the bike in use on the device; both null
     * when there is none.
     */
    public String[] getCurrentBike(String userId) {
        return diagnosticDAO.getCurrentBike(userId);
    }

    /**
     * Updates the stored Bluetooth name of the bike with this serial.
     */
    public void updateBikeBtName(String btName, String bikeSerial) {
        diagnosticDAO.updateBikeBtName(bikeSerial, btName);
    }

    /**
     * True when one of the user's bikes stored on the device is a plus bike.
     */
    public boolean userHasPlusBikes(String userId) {
        return diagnosticDAO.userHasPlusBikes(userId);
    }

    //----------------------------------------------------------------------------------------------
    //    PRIVATE
    //----------------------------------------------------------------------------------------------

    /**
     * Gets userId's bikes; when userId is the current user the list also becomes the user's owned
     * bikes.
     */
    private static void requestBikeList(final String userId, final VolleyResponseListener listener) {
        final String tag = ApplicationSingleton.getApplication().getPath("bikeUserList");
        String url = getServerPath() + tag;
        User user = UserSingleton.get().getUser();
        final boolean own = userId != null && userId.equals(user.getUserId());

        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, tag, GENERIC_ERROR);
            return;
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_GET,
                url, params, true, user.getApiKey(), user.getUserId(), userId, socialRequestPriorityHigh,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what != RESPONSE_RECEIVED) {
                            listener.onResponseError(tag, msg.what);
                        } else if (msg.obj instanceof Integer) {
                            listener.onResponseError(tag, (Integer) msg.obj);
                        } else if (msg.obj == null || String.valueOf(RESPONSE_RECEIVED_EMPTY).equals(msg.obj)) {
                            if (own) {
                                storeBikes(new ArrayList<BikeEntity>());
                            }
                            listener.onResponseSuccess(tag, String.valueOf(RESPONSE_RECEIVED_EMPTY));
                        } else {
                            List<BikeEntity> bikes;
                            try {
                                bikes = new GsonBuilder()
                                        .registerTypeAdapter(BikeEntity.class, new JSONBikeEntityDeserializer())
                                        .create()
                                        .fromJson((String) msg.obj, new TypeToken<ArrayList<BikeEntity>>() {
                                        }.getType());
                            } catch (JsonParseException e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                listener.onResponseError(tag, GENERIC_ERROR);
                                return;
                            }
                            // Gson gives null for a blank or "null" body: that is no bikes too.
                            if (bikes == null) {
                                if (own) {
                                    storeBikes(new ArrayList<BikeEntity>());
                                }
                                listener.onResponseSuccess(tag, String.valueOf(RESPONSE_RECEIVED_EMPTY));
                                return;
                            }
                            if (own) {
                                storeBikes(bikes);
                            }
                            listener.onResponseParsed(tag, bikes);
                        }
                    }
                });
    }

    /**
     * Makes the list the current user's owned bikes. The current bike is the one flagged in use,
     * else the previous current bike when it is still in the list.
     */
    private static void storeBikes(List<BikeEntity> bikes) {
        User user = UserSingleton.get().getUser();
        if (user == null) {
            return;
        }

        String currentBtName = user.getCurrentBike() != null ? user.getCurrentBike().getBtName() : null;
        String flaggedBtName = null;
        boolean previousStillOwned = false;
        for (BikeEntity bike : bikes) {
            user.addNewBike(bike);
            if (Boolean.TRUE.equals(bike.isCurrentBike()) && flaggedBtName == null) {
                flaggedBtName = bike.getBtName();
            }
            if (currentBtName != null && currentBtName.equals(bike.getBtName())) {
                previousStillOwned = true;
            }
        }

        user.setCurrentBike(flaggedBtName != null ? flaggedBtName : (previousStillOwned ? currentBtName : null));
        user.setOwnedBikeNumber(bikes.size());
    }
}
