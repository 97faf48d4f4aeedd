/*
 * Sends bike requests (battery change, bill update, special equipment, stats and warranty lookup)
 * to the diagnostic server and turns each reply into one callback on the caller's
 * VolleyResponseListener. Every method builds a JSONObject of parameters and joins the diagnostic
 * server path with a path looked up by key in ApplicationSingleton. It hands both to
 * VolleyRestHelper together with the current user's API key and user id, taken from UserSingleton.
 * The handler sent with the request reads msg.what and the text of msg.obj to choose between
 * onResponseError, onResponseSuccess and onResponseParsed. A user must be held in UserSingleton
 * before any of these calls, since each one reads its API key and id.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.text.AppHelpers;

import android.os.Handler;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.BikeChangeBatteryDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ApplicationConstant;
import com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer.JSONDeserializer;
import com.google.gson.Gson;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits the status constants, priorities and helpers of BaseLogic. Every method but
 * getWarrantyInfo is static, so only that one needs an instance, and constructing one replaces
 * BaseLogic's shared cacheDao.
 */
public class BikeDetailLogic extends BaseLogic {

    /**
     * Hands the raw body to JSONDeserializer.getWarrantyInfo and passes whatever it returns to
     * onResponseParsed under the tag "warrantyInfo". It runs only after the warranty handler has
     * ruled out the status codes it checks.
     */
    static void parseWarrantyInfo(String responseBody, final VolleyResponseListener listener){
        listener.onResponseParsed("warrantyInfo", JSONDeserializer.getWarrantyInfo(responseBody));
    }

    /**
     * Posts the battery change DTO, written out by Gson, to the "battery_change" path with normal
     * priority, and reports every result under the tag "battery_change".
     */
    public static void bikeChangeBattery(BikeChangeBatteryDTO dto,
                                         final VolleyResponseListener listener) {

        String apicall = ApplicationSingleton.getApplication().getPath("battery_change");
        String path = BaseLogic.getServerPathDiagnostic() + apicall;
        // The Gson text is read back into a JSONObject because the request body is passed as a
        // JSONObject. If that step throws, the catch below reports CONNECTION_FAILED and nothing
        // is sent.
        String jsonInString = new Gson().toJson(dto);

        try {
            JSONObject jsonParam = new JSONObject(jsonInString);

            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_POST, path, jsonParam, true, UserSingleton.get().getUser().getApiKey(), UserSingleton.get().getUser().getUserId(),
                    UserSingleton.get().getUser().getUserId(), socialRequestPriorityNormal, ConnectionHelper.isConnected(ApplicationSingleton.getApplication()),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // Any what other than RESPONSE_RECEIVED, whatever its value, becomes
                            // GENERIC_ERROR, so the listener never sees the original code.
                            if (msg.what != BaseLogic.RESPONSE_RECEIVED) {
                                listener.onResponseError("battery_change", BaseLogic.GENERIC_ERROR);
                            } else {
                                if (msg.obj != null) {
                                    String message = String.valueOf(msg.obj);

                                    // A body made only of digits is read as an HTTP status, so
                                    // "404" gives onResponseError(tag, 404). The one exception is
                                    // "3", the RESPONSE_RECEIVED_EMPTY code, which goes to
                                    // onResponseParsed as the text "3". An empty string goes there
                                    // as well, since isNumeric rejects it.
                                    if (StringUtils.isNumeric(message) && !message.equals(String.valueOf(BaseLogic.RESPONSE_RECEIVED_EMPTY))) {
                                        int result = Integer.valueOf(message);
                                        listener.onResponseError("battery_change", result);
                                    } else {
                                        message = String.valueOf(msg.obj);
                                        listener.onResponseParsed("battery_change", message);
                                    }


                                } else {
                                    // A null body is reported as a success with an empty string
                                    // rather than through onResponseParsed.
                                    listener.onResponseSuccess("battery_change", "");
                                }
                            }
                        }

                    });



        } catch (JSONException ex) {
            AppHelpers.reportJsonError(ex, listener, "battery_change", BaseLogic.CONNECTION_FAILED);
        }


    }

    /**
     * Saves the owner's special equipment text in the bike's passport (POST on the passport's
     * path). The reply reaches the listener through onResponseSuccess under the tag
     * "getBikePassport".
     */
    public static void updateSpecialEquipment(String userID, String bikeId, String specialEquipment,
                                              final VolleyResponseListener listener) {
        // The same constant serves as the key for getPath and as the tag the listener receives.
        final String tag = ApplicationConstant.GET_BIKE_PASSPORT;
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("requestUserId", userID);
            jsonParam.put("bikeId", bikeId);
            jsonParam.put(ApplicationConstant.SPECIAL_EQUIPMENT_STRING_CONSTANT, specialEquipment);
        } catch (JSONException ex) {
            // Unlike the other methods here, a failure to build the body is reported as
            // GENERIC_ERROR, and the return keeps the request from being sent.
            AppHelpers.reportJsonError(ex, listener, tag, BaseLogic.GENERIC_ERROR);
            return;
        }
        // BaseLogic's replyHandler reports a non-zero what, or an Integer body, as an error with
        // that number. Any other body, or "" when it is null, goes through onResponseSuccess.
        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_POST,
                BaseLogic.getServerPathDiagnostic() + ApplicationSingleton.getApplication().getPath(tag), jsonParam, true,
                UserSingleton.get().getUser().getApiKey(), UserSingleton.get().getUser().getUserId(),
                UserSingleton.get().getUser().getUserId(), socialRequestPriorityNormal,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), replyHandler(tag, listener));
    }

    /**
     * Posts requestUserId, the new bike id as bikeId and oldBikeIdentifier as billId to the
     * "bikeUpdateBill" path. The listener hears back under the tag "update_bill", not under the
     * path key.
     */
    public static void bikeUpdateBill(String userID, String newBike, String oldBikeIdentifier,
                                      final VolleyResponseListener listener) {
        String path = ApplicationSingleton.getApplication().getPath("bikeUpdateBill");
        String serverPath = BaseLogic.getServerPathDiagnostic() + path;

        try {
            JSONObject jsonParam = new JSONObject();

            jsonParam.put("requestUserId", userID);
            jsonParam.put("bikeId", newBike);
            jsonParam.put("billId", oldBikeIdentifier);

            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_POST, serverPath, jsonParam, true,
                    UserSingleton.get().getUser().getApiKey(), UserSingleton.get().getUser().getUserId(),
                    UserSingleton.get().getUser().getUserId(), socialRequestPriorityNormal,
                    ConnectionHelper.isConnected(ApplicationSingleton.getApplication()),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what != BaseLogic.RESPONSE_RECEIVED) {
                                listener.onResponseError("update_bill", BaseLogic.GENERIC_ERROR);
                            } else {
                                if (msg.obj != null) {
                                    String message = String.valueOf(msg.obj);

                                    // Same digit rule as in bikeChangeBattery, but a non-numeric
                                    // body, or "3", goes to onResponseSuccess rather than
                                    // onResponseParsed.
                                    if (StringUtils.isNumeric(message) && !message.equals(String.valueOf(BaseLogic.RESPONSE_RECEIVED_EMPTY))) {
                                        int result = Integer.valueOf(message);
                                        listener.onResponseError("update_bill", result);
                                    } else {
                                        message = String.valueOf(msg.obj);
                                        listener.onResponseSuccess("update_bill", message);
                                    }

                                } else {
                                    listener.onResponseSuccess("update_bill", "");
                                }
                            }
                        }

                    });
        } catch (JSONException ex) {
            AppHelpers.reportJsonError(ex, listener, "update_bill", BaseLogic.CONNECTION_FAILED);
        }

    }


    /**
     * Fetches statistics for one bike with a GET to the "bikeStats" path, followed by "/" and the
     * current user's id. The bike id and the optional range travel in the JSON parameters.
     */
    public static void getBikeStats(int range, String bikeId, final VolleyResponseListener listener) {

        String apicall = ApplicationSingleton.getApplication().getPath("bikeStats");
        String path = BaseLogic.getServerPathDiagnostic() + apicall + "/" + UserSingleton.get().getUser().getUserId();

        JSONObject jsonParam = new JSONObject();

        try {

            jsonParam.put("bikeId", bikeId);

            // rangeKm is added only for a positive range. Range 0 or -5 sends only bikeId, while
            // 50 adds rangeKm 50.
            if (range > 0) {
                jsonParam.put("rangeKm", range);
            }

            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_GET, path, jsonParam, true, UserSingleton.get().getUser().getApiKey(), UserSingleton.get().getUser().getUserId(),
                    UserSingleton.get().getUser().getUserId(), socialRequestPriorityNormal, ConnectionHelper.isConnected(ApplicationSingleton.getApplication()),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what != BaseLogic.RESPONSE_RECEIVED) {
                                listener.onResponseError("bikeStats", BaseLogic.GENERIC_ERROR);
                            } else {
                                if (msg.obj != null) {
                                    String message = String.valueOf(msg.obj);
                                    if (StringUtils.isNumeric(message) && !message.equals(String.valueOf(BaseLogic.RESPONSE_RECEIVED_EMPTY))) {
                                        int result = Integer.valueOf(message);
                                        listener.onResponseError("bikeStats", result);
                                    } else {
                                        message = String.valueOf(msg.obj);
                                        // The stats reach onResponseParsed as the raw body string,
                                        // not as a parsed object.
                                        listener.onResponseParsed("bikeStats", message);
                                    }
                                } else {
                                    listener.onResponseSuccess("bikeStats", "");
                                }
                            }
                        }

                    });
        } catch (JSONException ex) {
            AppHelpers.reportJsonError(ex, listener, "bikeStats", BaseLogic.CONNECTION_FAILED);
        }
    }

    /**
     * Looks up warranty data for a battery serial number and a bike with a GET to the
     * "warrantyInfo" path. Unlike its neighbours, this is an instance method and it checks a fixed
     * set of status codes rather than any digit string.
     */
    public void getWarrantyInfo(String batterySerialNumber, String bikeId, final VolleyResponseListener listener){

        String apicall = ApplicationSingleton.getApplication().getPath("warrantyInfo");
        String path = BaseLogic.getServerPathDiagnostic() + apicall;
        JSONObject jsonParam = new JSONObject();

        try {

            jsonParam.put("batterySerialNumber", batterySerialNumber);
            jsonParam.put("bikeId", bikeId);

            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_GET, path, jsonParam, true, UserSingleton.get().getUser().getApiKey(), UserSingleton.get().getUser().getUserId(),
                    UserSingleton.get().getUser().getUserId(), socialRequestPriorityNormal, ConnectionHelper.isConnected(ApplicationSingleton.getApplication()),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what != BaseLogic.RESPONSE_RECEIVED) {
                                listener.onResponseError("warrantyInfo", BaseLogic.GENERIC_ERROR);
                            } else {
                                if (msg.obj != null) {
                                    String message = String.valueOf(msg.obj);
                                    // Only 500, 503 and 502 are passed on as their own codes,
                                    // while 404, 401 and 405 become GENERIC_ERROR. Any other body,
                                    // including another numeric code such as "403", goes to
                                    // parseWarrantyInfo.
                                    if (message.equals(String.valueOf(BaseLogic.INTERNAL_SERVER_ERROR)) || message.equals(String.valueOf(BaseLogic.CONNECTION_FAILED)) || message.equals(String.valueOf(BaseLogic.BAD_GATEWAY))) {
                                        int result = Integer.valueOf(message);
                                        listener.onResponseError("warrantyInfo", result);
                                    }else if(message.equals(String.valueOf(BaseLogic.NOT_FOUND)) || message.equals(String.valueOf(BaseLogic.UNAUTHORIZED)) || message.equals(String.valueOf(BaseLogic.METHOD_NOT_ALLOWED))){
                                        listener.onResponseError("warrantyInfo", BaseLogic.GENERIC_ERROR);
                                    }else{
                                        parseWarrantyInfo(String.valueOf(msg.obj), listener);
                                    }

                                } else {
                                    // Here a null body is an error, RESPONSE_RECEIVED_EMPTY,
                                    // because there is no warranty text to parse.
                                    listener.onResponseError("warrantyInfo", BaseLogic.RESPONSE_RECEIVED_EMPTY);
                                }
                            }

                        }
                    });


        } catch (JSONException ex) {
            AppHelpers.reportJsonError(ex, listener, "warrantyInfo", BaseLogic.CONNECTION_FAILED);
        }
    }

}
