/*
 * Registers a new account: the form values are packed into a RegisterESocialBikeRequest, turned
 * into JSON with Gson and POSTed without an API key. The reply handler maps the status string onto
 * the VolleyResponseListener under the tag "user_register". Any reply that is not a known status
 * is taken as the account data. handleRegisterResponse stores that data in UserSingleton and the
 * database before reporting success.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.text.AppHelpers;

import android.os.Handler;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.daos.UserDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.RegisterESocialBikeRequest;
import com.talnoria.esocialbike.mobileapp.model.dto.account.RegisterESocialBikeResponse;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.google.gson.Gson;

import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterLogic extends BaseLogic {

    /**
     * Sent as the string "0" through onResponseSuccess when the server answers 412, while a
     * completed registration sends "1"; listeners tell the two apart by that string.
     */
    public static final int USER_EXISTS         = 0;

    /**
     * Login-type tags saved with the user; register passes EB_REGISTRATION to
     * handleRegisterResponse.
     */
    public static final String EB_REGISTRATION  = "eb";
    public static final String FB_REGISTRATION  = "fb";

    public void register( final String email,
                          final String password,
                          final String userName,
                          final String surname,
                          final Double height,
                          final Double weight,
                          final boolean unitType,
                          final VolleyResponseListener listener ) {

        final String registerUrl = getServerPath() + ApplicationSingleton.getApplication().getPath( "user_register" );
        RegisterESocialBikeRequest registerESocialBikeRequest = new RegisterESocialBikeRequest();

        registerESocialBikeRequest.setEmail( email );
        registerESocialBikeRequest.setPassword( password );
        // Language code of the device's default locale, e.g. "en".
        registerESocialBikeRequest.setLanguage( Locale.getDefault().getLanguage() );
        registerESocialBikeRequest.setApp( ApplicationSingleton.getApplication().getString( R.string.app_name ).toLowerCase() );
        registerESocialBikeRequest.setFirstname( userName );
        registerESocialBikeRequest.setSurname( surname );
        registerESocialBikeRequest.setHeight( height );
        registerESocialBikeRequest.setWeight( weight );
        registerESocialBikeRequest.setIsMetric( unitType );
        // Policy acceptance is always sent as true; no parameter controls it.
        registerESocialBikeRequest.setAcceptPolicy(true);

        JSONObject body = null;
        try{
            Gson gson = new Gson();
            // The request is serialized by Gson and reparsed into a JSONObject, so the body fields
            // follow the request class's serialized names. A JSONException here stops the send and
            // goes to AppHelpers.reportJsonError with code 505.
            String json = gson.toJson(registerESocialBikeRequest,RegisterESocialBikeRequest.class);
            body = new JSONObject(json);

            // No API key or user id exists before registration, so both are null, and the email
            // fills the slot where other calls pass the user id.
            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                    "POST", registerUrl, body, false, null, null,
                    email, socialRequestPriorityNormal, ConnectionHelper.isConnected(ApplicationSingleton.getApplication()),
                    new android.os.Handler() {

                        @Override
                        public void handleMessage( Message inputMessage ) {
                            super.handleMessage( inputMessage );

                            // Only messages with what 0 and a non-null obj are handled; any other
                            // message leaves the listener uncalled.
                            if ( inputMessage.what == 0 && inputMessage.obj != null ) {
                                String code = String.valueOf( inputMessage.obj );

                                if ( code.equals( String.valueOf( HttpsURLConnection.HTTP_INTERNAL_ERROR ) ) ||
                                        code.equals( String.valueOf( 503 ) ) ) {
                                    // The code is passed on as a number, so the listener sees 500
                                    // or 503.
                                    listener.onResponseError( "user_register", Integer.valueOf( code ) );
                                }
                                else if ( code.equals( String.valueOf( 412 ) ) ) {
                                    // A 412 is reported through onResponseSuccess, not
                                    // onResponseError.
                                    listener.onResponseSuccess( "user_register", String.valueOf(USER_EXISTS) );
                                }
                                else if ( code.equals( String.valueOf( HttpsURLConnection.HTTP_NOT_FOUND ) ) ||
                                        code.equals( String.valueOf( HttpsURLConnection.HTTP_UNAUTHORIZED ) ) ||
                                        code.equals( String.valueOf( HttpsURLConnection.HTTP_BAD_METHOD )) ||
                                        code.equals( String.valueOf( HttpsURLConnection.HTTP_BAD_REQUEST) ) ||
                                        code.equals( String.valueOf( HttpsURLConnection.HTTP_BAD_GATEWAY) ) ) {
                                    // These five statuses are collapsed into the one code 505, so
                                    // the listener cannot tell them apart.
                                    listener.onResponseError( "user_register", 505 );
                                }
                                else {
                                    // Everything else is taken as the JSON body of a successful
                                    // registration.
                                    String responseJson = String.valueOf( inputMessage.obj );
                                    handleRegisterResponse( responseJson, RegisterLogic.EB_REGISTRATION, password, email, listener );
                                }
                            }
                        }
                    } );

        }catch( JSONException e) {
            AppHelpers.reportJsonError( e, listener, "user_register", 505 );
        }


    }

    /**
     * Stores the registered user in the user singleton and in the database, then notifies the listener
     * @param responseJson server response of the registration
     * @param registrationType type of the registration
     * @param password password of the new user
     * @param email email of the new user
     */
    static void handleRegisterResponse( String responseJson, String registrationType, String password, String email, VolleyResponseListener listener ) {
        // The User is built from the id and API key in the reply, while password and email come
        // from the caller, not the server.
        RegisterESocialBikeResponse response = AppHelpers.fromJsonString( responseJson, RegisterESocialBikeResponse.class );
        User user = new User( response.getId() );
        user.setApiKey(response.getApiKey());
        user.setPassword(password);
        user.setEmail(email);

        // Storage order: the in-memory singleton first, then the database row via UserDAO with the
        // same registration type, then the identity update through LoginLogic.
        UserSingleton.get().setUser( user );
        UserSingleton.get().setLoginType( registrationType );

        new UserDAO().setLoginInfo(user, registrationType);

        LoginLogic.get().updateUserIdentity( user.getUserId(), user.getUsernameToShow(), user.getEmail() );

        // Success is reported with "1", distinct from USER_EXISTS.
        listener.onResponseSuccess( "user_register", String.valueOf(1) );
    }
}
