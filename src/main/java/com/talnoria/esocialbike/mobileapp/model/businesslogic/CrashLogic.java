/*
 * Wraps the emergency-contact REST calls: each public method resolves an endpoint from
 * mApp.getPath, builds a JSON body or multipart form from the logged-in user's ids, hands it to
 * VolleyRestHelper, and gets the outcome back in an anonymous Handler. That Handler turns the
 * Message into at most one listener call. A what other than RESPONSE_RECEIVED becomes error 503, a
 * msg.obj whose text equals a known status becomes 500, 503 or 505, and anything else becomes
 * success. The list calls are GET requests whose body text goes straight to onResponseSuccess,
 * while the PUT, POST and DELETE calls report success with an empty string.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.text.AppHelpers;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.dto.crash.CrashContactDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashLogic extends BaseLogic {

    /**
     * Method to get a list of Emergency Contacts from eSocialBike Cloud
     * @param listener the response listener
     */
    public void getCrashContactList(@NotNull final VolleyResponseListener listener) {
        // The "crashContact" path is shared by the list, add, phone-call flag and delete calls;
        // the received-contact calls use "crashSupportContact" instead.
        final String path = mApp.getPath("crashContact");
        // Built with AppHelpers.buildServerPath from a fresh StringBuilder, with no user-type
        // segment, unlike the calls that append one through Uri.
        String url = AppHelpers.buildServerPath(new StringBuilder(), path);
        JSONObject jsonBody = new JSONObject();
        final User user = UserSingleton.get().getUser();

        // Checked before any JSON or network work, so a missing session reports 505 and sends
        // nothing; the return keeps user.getUserId() below from running on null.
        if (user == null) {
            listener.onResponseError(path, 505);
            return;
        }

        try {
            // The requester id travels in the body even for this GET; put can throw JSONException,
            // which the catch below handles.
            jsonBody.put("requestUserId", user.getUserId());

            // Passes context, method, URL, body, a true flag, the API key, the user id twice, high
            // priority and the connectivity state read once at call time. The Handler created here
            // binds to the calling thread's Looper, so this method must be called on a thread that
            // has one, such as the main thread.
            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), "GET",
                                                             url, jsonBody, true, user.getApiKey(), user.getUserId(), user.getUserId(),
                                                             BaseLogic.socialRequestPriorityHigh, ConnectionHelper.isConnected(mApp), new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Is there a network connection?
                    if(msg.what != RESPONSE_RECEIVED) {
                        // Any what other than RESPONSE_RECEIVED is reported as 503, whatever
                        // msg.obj holds.
                        listener.onResponseError(path, 503);
                    }
                    else {
                        // With a null msg.obj neither listener method is called.
                        if(msg.obj != null) {
                            // Get status code from response
                            String status = String.valueOf(msg.obj);
                            // String.valueOf makes an Integer status and its text compare alike,
                            // so a msg.obj of 404 or "404" both reach the 404 branch below.
                            if (status.equals(String.valueOf(INTERNAL_SERVER_ERROR))) {
                                listener.onResponseError(path, 500);
                            } else if (status.equals(String.valueOf(CONNECTION_FAILED))) {
                                listener.onResponseError(path, 503);
                            } else if (status.equals(String.valueOf(404))) {
                                // The client errors 404, 401, 405 and 400 all collapse to the one
                                // code 505, so the listener cannot tell them apart.
                                listener.onResponseError(path, 505);
                            } else if (status.equals(String.valueOf(401))) {
                                listener.onResponseError(path, 505);
                            } else if (status.equals(String.valueOf(405))) {
                                listener.onResponseError(path, 505);
                            } else if (status.equals(String.valueOf(400))) {
                                listener.onResponseError(path, 505);
                            // Response without error
                            } else {
                                // Get content from response
                                String response = String.valueOf(msg.obj);
                                // A msg.obj that matched no status is treated as the response
                                // body, and its text is passed on without parsing.
                                listener.onResponseSuccess(path, response);
                            }
                        }
                    }
                }
            });
        }
        catch (JSONException e) {
            // A failed put is reported through AppHelpers.reportJsonError with 505, and no request
            // is sent.
            AppHelpers.reportJsonError(e, listener, path, 505);
        }
    }

    /**
     * Method to get a list of users I have to call & send the alerts in eSocialBike Cloud
     * @param listener the response listener
     */
    public void getCrashReceivedContactList(@NotNull final VolleyResponseListener listener) {
        // Follows the same steps as getCrashContactList against the "crashSupportContact" path,
        // with the same status mapping and the same unparsed body on success.
        final String path = mApp.getPath("crashSupportContact");
        String url = AppHelpers.buildServerPath(new StringBuilder(), path);
        JSONObject jsonBody = new JSONObject();
        final User user = UserSingleton.get().getUser();

        try {
            // The requester id is sent in the body of a GET, as in getCrashContactList.
            jsonBody.put("requestUserId", user.getUserId());

            // Same request arguments as the contact list: high priority, the user's API key and
            // id, and the connectivity state at call time.
            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), "GET",
                                                             url, jsonBody, true, user.getApiKey(), user.getUserId(), user.getUserId(),
                                                             BaseLogic.socialRequestPriorityHigh, ConnectionHelper.isConnected(mApp), new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Is there a network connection?
                    if(msg.what != RESPONSE_RECEIVED) {
                        // Any what other than RESPONSE_RECEIVED becomes 503.
                        listener.onResponseError(path, 503);
                    }
                    else {
                        // With a null msg.obj no listener method is called.
                        if(msg.obj != null) {
                            // Get status code from response
                            String status = String.valueOf(msg.obj);
                            if (status.equals(String.valueOf(INTERNAL_SERVER_ERROR))) {
                                listener.onResponseError(path, 500);
                            } else if (status.equals(String.valueOf(CONNECTION_FAILED))) {
                                listener.onResponseError(path, 503);
                            } else if (status.equals(String.valueOf(404))) {
                                // 404, 401, 405 and 400 all map to 505.
                                listener.onResponseError(path, 505);
                            } else if (status.equals(String.valueOf(401))) {
                                listener.onResponseError(path, 505);
                            } else if (status.equals(String.valueOf(405))) {
                                listener.onResponseError(path, 505);
                            } else if (status.equals(String.valueOf(400))) {
                                listener.onResponseError(path, 505);
                            // Response without error
                            } else {
                                // Get content from response
                                String response = String.valueOf(msg.obj);
                                // The unmatched msg.obj text is the list payload and is forwarded
                                // unparsed.
                                listener.onResponseSuccess(path, response);
                            }
                        }
                    }
                }
            });
        }
        catch (JSONException e) {
            // A JSON build failure reports 505 and skips the request.
            AppHelpers.reportJsonError(e, listener, path, 505);
        }
    }

    /**
     * Method to add a new emergency contact together with its photo
     * @param userType the type of user {@link CrashContactDTO.CrashUserType}
     * @param userId the id sent as esbUserId, or null
     * @param name the name, or null
     * @param surname the surname, sent only if not empty
     * @param phoneNumber the phone number
     * @param crashUserPhoto the photo
     * @param photoName the photo name (the photo is always uploaded as "photo.jpeg")
     * @param listener the response listener
     */
    public void setNewCrashUser(CrashContactDTO.CrashUserType userType,
                                String userId,
                                String name,
                                String surname,
                                String phoneNumber,
                                byte[] crashUserPhoto,
                                String photoName,
                                final VolleyResponseListener listener) {
        final String path = mApp.getPath("crashContact");
        // appendPath adds String.valueOf(userType) as one encoded path segment, so a type whose
        // text is T sends the request to the server path plus the "crashContact" path plus "/T".
        String url = Uri.parse(getServerPath() + path).buildUpon().appendPath(String.valueOf(userType)).build().toString();
        final User user = UserSingleton.get().getUser();
        // These extras become multipart form fields, and a field is left out entirely rather than
        // sent as null.
        HashMap<String, String> extras = new HashMap<>();

        if(userId != null)
            extras.put("esbUserId", userId);

        // requestUserId is always sent; it is read from the UserSingleton user, which must be set
        // here.
        extras.put("requestUserId", user.getUserId());

        if(name != null)
            extras.put("name", name);
        // Only surname is also dropped when empty: a surname of "" adds no field, while a name of
        // "" is still sent as an empty field.
        if(surname != null && !surname.isEmpty())
            extras.put("surname", surname);
        if(phoneNumber != null)
            extras.put("phoneNumber", phoneNumber);

        // Sent as a PUT multipart request with the photo bytes under the file name "photo.jpeg".
        // Credentials come from AppHelpers.getCurrentUserId and getCurrentUserApiKey rather than
        // from the user object, and no priority or connectivity flag is passed.
        VolleyRestHelper.getInstance().sendMultipartRequest(ApplicationSingleton.getApplication().getContext(), url,
                                                            crashUserPhoto, extras, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Is there a network connection?
                if(msg.what != RESPONSE_RECEIVED) {
                    // Any what other than RESPONSE_RECEIVED becomes 503.
                    listener.onResponseError(path, 503);
                }
                else {
                    // With a null msg.obj no listener method is called.
                    if(msg.obj != null) {
                        // Get status code from response
                        String status = String.valueOf(msg.obj);
                        if (status.equals(String.valueOf(INTERNAL_SERVER_ERROR))) {
                            listener.onResponseError(path, 500);
                        } else if (status.equals(String.valueOf(CONNECTION_FAILED))) {
                            listener.onResponseError(path, 503);
                        } else if (status.equals(String.valueOf(404))) {
                            // 404, 401, 405 and 400 all map to 505.
                            listener.onResponseError(path, 505);
                        } else if (status.equals(String.valueOf(401))) {
                            listener.onResponseError(path, 505);
                        } else if (status.equals(String.valueOf(405))) {
                            listener.onResponseError(path, 505);
                        } else if (status.equals(String.valueOf(400))) {
                            listener.onResponseError(path, 505);
                        }
                        else {
                            // Success carries an empty string, and the response body is not
                            // forwarded.
                            listener.onResponseSuccess(path, "");
                        }
                    }
                }
            }
        }, "photo.jpeg", true, AppHelpers.getCurrentUserId(), AppHelpers.getCurrentUserApiKey(), "PUT");
    }

    /**
     * Method to set whether a contact of the emergency contact list gets a phone call
     * @param crashUserId Id of the contact
     * @param userType the type of user {@link CrashContactDTO.CrashUserType}
     * @param callUser whether the contact gets a phone call
     * @param listener the response listener
     */
    public void setUserForPhoneCall(final String crashUserId, final CrashContactDTO.CrashUserType userType, final boolean callUser, final VolleyResponseListener listener) {
        final String path = mApp.getPath("crashContact");
        // The URL carries the user type as an extra path segment, the same way setNewCrashUser
        // builds it.
        String url = Uri.parse(getServerPath() + path).buildUpon().appendPath(String.valueOf(userType)).build().toString();
        JSONObject jsonBody = new JSONObject();
        final User user = UserSingleton.get().getUser();

        try {
            // crashUserId and callUser go in the JSON body; JSONObject stores the boolean as JSON
            // true or false.
            jsonBody.put("crashUserId", crashUserId);
            jsonBody.put("callUser", callUser);

            // POST with the same credential, priority and connectivity arguments as the GET calls.
            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), "POST",
                                                             url, jsonBody, true, user.getApiKey(), user.getUserId(), user.getUserId(),
                                                             BaseLogic.socialRequestPriorityHigh, ConnectionHelper.isConnected(mApp), new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Is there a network connection?
                    if(msg.what != RESPONSE_RECEIVED) {
                        // Any what other than RESPONSE_RECEIVED becomes 503.
                        listener.onResponseError(path, 503);
                    }
                    else {
                        if(msg.obj != null) {
                            // Get status code from response
                            String status = String.valueOf(msg.obj);
                            if (status.equals(String.valueOf(INTERNAL_SERVER_ERROR))) {
                                listener.onResponseError(path, 500);
                            } else if (status.equals(String.valueOf(CONNECTION_FAILED))) {
                                listener.onResponseError(path, 503);
                            } else if (status.equals(String.valueOf(404))) {
                                // 404, 401, 405 and 400 all map to 505.
                                listener.onResponseError(path, 505);
                            } else if (status.equals(String.valueOf(401))) {
                                listener.onResponseError(path, 505);
                            } else if (status.equals(String.valueOf(405))) {
                                listener.onResponseError(path, 505);
                            } else if (status.equals(String.valueOf(400))) {
                                listener.onResponseError(path, 505);
                            }
                            else {
                                listener.onResponseSuccess(path, "");
                            }
                        }
                        else {
                            // Here a null msg.obj counts as success with an empty string, unlike
                            // the list calls and setNewCrashUser, which make no callback in that
                            // case.
                            listener.onResponseSuccess(path, "");
                        }
                    }
                }
            });
        }
        catch (JSONException e) {
            // A JSON build failure reports 505 and skips the request.
            AppHelpers.reportJsonError(e, listener, path, 505);
        }
    }

    /**
     * Method to confirm the contact to whom the alerts will be sent
     * @param supportId Id of the user who asks me to be registered in his emergency contact list
     * @param confirmed Boolean to indicate if the request has been accepted or rejected
     * @param listener the response listener
     */
    public void confirmCrashReceivedRequests(final String supportId, final boolean confirmed, final VolleyResponseListener listener) {
        final String path = mApp.getPath("crashSupportContact");
        // The URL has no user-type segment, and the id is sent under the key crashUserId, the same
        // key the contact-side calls use.
        String url = AppHelpers.buildServerPath(new StringBuilder(), path);
        JSONObject jsonBody = new JSONObject();
        final User user = UserSingleton.get().getUser();

        try {
            jsonBody.put("crashUserId", supportId);
            // JSON true accepts the request and false rejects it, as the parameter doc states.
            jsonBody.put("confirmed", confirmed);

            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), "POST",
                                                             url, jsonBody, true, user.getApiKey(), user.getUserId(), user.getUserId(),
                                                             BaseLogic.socialRequestPriorityHigh, ConnectionHelper.isConnected(mApp), new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Is there a network connection?
                    if(msg.what != RESPONSE_RECEIVED) {
                        // Any what other than RESPONSE_RECEIVED becomes 503.
                        listener.onResponseError(path, 503);
                    }
                    else {
                        if(msg.obj != null) {
                            // Get status code from response
                            String status = String.valueOf(msg.obj);
                            if (status.equals(String.valueOf(INTERNAL_SERVER_ERROR))) {
                                listener.onResponseError(path, 500);
                            } else if (status.equals(String.valueOf(CONNECTION_FAILED))) {
                                listener.onResponseError(path, 503);
                            } else if (status.equals(String.valueOf(404))) {
                                // 404, 401, 405 and 400 all map to 505.
                                listener.onResponseError(path, 505);
                            } else if (status.equals(String.valueOf(401))) {
                                listener.onResponseError(path, 505);
                            } else if (status.equals(String.valueOf(405))) {
                                listener.onResponseError(path, 505);
                            } else if (status.equals(String.valueOf(400))) {
                                listener.onResponseError(path, 505);
                            }
                            else {
                                listener.onResponseSuccess(path, "");
                            }
                        }
                        else {
                            // A null msg.obj is reported as success with an empty string.
                            listener.onResponseSuccess(path, "");
                        }
                    }
                }
            });
        }
        catch (JSONException e) {
            // A JSON build failure reports 505 and skips the request.
            AppHelpers.reportJsonError(e, listener, path, 505);
        }
    }

    /**
     * Method to delete a user from the list
     * @param crashUserId Id of the user I want to delete from the list
     * @param userType the type of user {@link CrashContactDTO.CrashUserType}
     * @param listener the response listener
     */
    public void deleteUserFromList(final String crashUserId, CrashContactDTO.CrashUserType userType, final VolleyResponseListener listener) {
        final String path = mApp.getPath("crashContact");
        // The user type is appended as a path segment, the same way the add and phone-call calls
        // build it.
        String url = Uri.parse(getServerPath() + path).buildUpon().appendPath(String.valueOf(userType)).build().toString();
        JSONObject jsonBody = new JSONObject();
        final User user = UserSingleton.get().getUser();

        try {
            // The contact id goes in the JSON body of the DELETE, not in the URL.
            jsonBody.put("crashUserId", crashUserId);

            // DELETE with a JSON body, high priority and the connectivity state at call time.
            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), "DELETE",
                                                             url, jsonBody, true, user.getApiKey(), user.getUserId(), user.getUserId(),
                                                             BaseLogic.socialRequestPriorityHigh, ConnectionHelper.isConnected(mApp), new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Is there a network connection?
                    if(msg.what != RESPONSE_RECEIVED) {
                        // Any what other than RESPONSE_RECEIVED becomes 503.
                        listener.onResponseError(path, 503);
                    }
                    else {
                        if(msg.obj != null) {
                            // Get status code from response
                            String status = String.valueOf(msg.obj);
                            if (status.equals(String.valueOf(INTERNAL_SERVER_ERROR))) {
                                listener.onResponseError(path, 500);
                            } else if (status.equals(String.valueOf(CONNECTION_FAILED))) {
                                listener.onResponseError(path, 503);
                            } else if (status.equals(String.valueOf(404))) {
                                listener.onResponseError(path, 505);
                            } else if (status.equals(String.valueOf(401))) {
                                listener.onResponseError(path, 505);
                            } else if (status.equals(String.valueOf(405))) {
                                listener.onResponseError(path, 505);
                            } else if (status.equals(String.valueOf(400))) {
                                // 400 maps to 505, as in the other calls.
                                listener.onResponseError(path, 505);
                            } else if (status.equals(String.valueOf(415))) {
                                // 415 is matched only in this method, and it also maps to 505.
                                listener.onResponseError(path, 505);
                            }
                            else {
                                listener.onResponseSuccess(path, "");
                            }
                        }
                        else {
                            // A null msg.obj is reported as success with an empty string.
                            listener.onResponseSuccess(path, "");
                        }
                    }
                }
            });
        }
        catch (JSONException e) {
            // A JSON build failure reports 505 and skips the request.
            AppHelpers.reportJsonError(e, listener, path, 505);
        }
    }
}
