package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.Request;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.daos.CachedContentsDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

import org.json.JSONException;
import org.json.JSONObject;

import app.text.AppHelpers;

/**
 * Base for the request logic classes. It holds the status codes handed to listeners, the HTTP
 * constants, the request priorities and the shared cache DAO.
 */
public class BaseLogic {

	// Server responses
	/* *
	 * Server responses to a request
	 */
	public static final int RESPONSE_RECEIVED 				= 0;	
	public static final int SERVER_ERROR                    = 2;
	/**
	 * Subclasses compare numeric response bodies against this value as text. A body of exactly "3"
	 * is passed on as content, not reported as an error code.
	 */
	public static final int RESPONSE_RECEIVED_EMPTY			= 3;

	// HTTP codes
	/* *
	 * HTTP codes
	 */
	public static final int SUCCESS 						= 200;
	protected static final int BAD_REQUEST 					= 400;
	protected static final int UNAUTHORIZED					= 401;
	public static final int FORBIDDEN 						= 403;
	public static final int NOT_FOUND 						= 404;
	protected static final int METHOD_NOT_ALLOWED			= 405;
	/**
	 * Same value as BikeRemoveLogic.ANTITHIEFT_ON_ERROR (412).
	 */
	public static final int PRECONDITION_FAILED				= 412;
	public static final int INTERNAL_SERVER_ERROR 			= 500;
	protected static final int UNSUPPORTED_MEDIA_TYPE 		= 415;
	public static final int BAD_GATEWAY 					= 502;
	/**
	 * Subclasses also report this code when building the JSON request body fails, so it does not
	 * only mean a network failure.
	 */
	public static final int CONNECTION_FAILED				= 503;
	public static final int GATEWAY_TIME_OUT 				= 504;
	
	// GENERIC ERROR
	protected static final int GENERIC_ERROR                = 505;

	// HTTP methods
	protected static final String HTTP_GET					= "GET";
	protected static final String HTTP_POST					= "POST";
	protected static final String HTTP_PUT					= "PUT";
	protected static final String HTTP_DELETE				= "DELETE";

	//Exception types
    protected static final String EX_TYPE					= "LOGIC_ERROR";
	
	// cached request Keys
    public static final int FOLLOW_KEY						= 0;	
    public static final int ACHIEVEMENT_KEY					= 1;
    public static final int ROUTE_KEY						= 2;
    public static final int BIKE_KEY						= 3;
    public static final int SAVED_CO2_KEY					= 4;
    public static final int TICKET_KEY						= 5;
    public static final int MESSAGES_KEY					= 6;
    
    //Request priorities
    public static Request.Priority socialRequestPriorityNormal		= Request.Priority.NORMAL;
    public static Request.Priority socialRequestPriorityHigh	 	= Request.Priority.HIGH;
    public static Request.Priority socialRequestPriorityLow		 	= Request.Priority.LOW;
    public static Request.Priority socialRequestPriorityImmediate 	= Request.Priority.IMMEDIATE; 
    
	//DAOs
    protected static CachedContentsDAO cacheDao 			= null; 
    
	//Application objects
    protected ApplicationSingleton mApp	 					= null;
    
    // Constructor
    public BaseLogic() {
    	
    	// The application is read once here, so mApp keeps the instance that existed when this
    	// object was built.
    	mApp = ApplicationSingleton.getApplication();
    	
    	// cacheDao is static. Every new instance replaces the DAO shared by all instances and
    	// subclasses.
    	cacheDao = new CachedContentsDAO();
	}
    
    /**
     * Get the server of the application 
     * @return String object with the server path 
     */
    public static String getServerPath(){
    	// The path is looked up on every call, so a changed server path takes effect on the next
    	// request.
    	return ApplicationSingleton.getApplication().getServerPath();
    }
    
    /**
     * Get the diagnostic server of the application
     * @return String object with the diagnostic server path
     */
    public static String getServerPathDiagnostic(){
    	return ApplicationSingleton.getApplication().getDiagnosticServerPath();
    }    
    
    
    /**
     * Replace double quotes in a comment body with single quotes
     */
    protected String parseCommentBody(String body) { 
    	
    	String newBody;
    	
    	// The replacement runs only when a double quote is present. The pattern "\"" matches a
    	// literal quote, e.g. say "hi" becomes say 'hi'. A null body throws NullPointerException.
    	if(body.contains("\""))
    		newBody = body.replaceAll("\"", "'");
    	else
    		newBody =body;
    	
    	return newBody;	
	}
    
    /**
     * Handler that reports a request to the listener under the tag: a request not executed
     * (503 no connection, 500 no answer) or an HTTP error status to onResponseError, an empty body
     * as onResponseSuccess(tag, "") and any other body as onResponseSuccess(tag, body).
     */
    protected static Handler replyHandler(final String tag, final VolleyResponseListener listener) {
        return replyHandler(tag, listener, null);
    }

    /**
     * Parses a reply body (null when empty) into the object handed to onResponseParsed.
     */
    protected interface BodyParser {
        Object parse(String body);
    }

    /**
     * Same as replyHandler(tag, listener), but with a parser the body reaches onResponseParsed
     * parsed; a body that does not parse is reported as GENERIC_ERROR.
     */
    protected static Handler replyHandler(final String tag, final VolleyResponseListener listener, final BodyParser parser) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what != RESPONSE_RECEIVED) {
                    listener.onResponseError(tag, msg.what);
                } else if (msg.obj instanceof Integer) {
                    listener.onResponseError(tag, (Integer) msg.obj);
                } else if (parser == null) {
                    listener.onResponseSuccess(tag, msg.obj != null ? (String) msg.obj : "");
                } else {
                    Object parsed;
                    try {
                        parsed = parser.parse((String) msg.obj);
                    } catch (JsonParseException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        listener.onResponseError(tag, GENERIC_ERROR);
                        return;
                    }
                    listener.onResponseParsed(tag, parsed);
                }
            }
        };
    }

    /**
     * Posts the request object, as Gson writes it, to the tag's path as the current user, with
     * high priority; the outcome goes to the handler. A request that can't be written reaches the
     * listener as GENERIC_ERROR.
     */
    protected static void postAsCurrentUser(final String tag, Object request, final VolleyResponseListener listener,
                                            Handler handler) {
        User user = UserSingleton.get().getUser();
        JSONObject body;
        try {
            body = new JSONObject(new Gson().toJson(request));
        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, tag, GENERIC_ERROR);
            return;
        }
        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_POST,
                getServerPath() + ApplicationSingleton.getApplication().getPath(tag), body, true,
                user.getApiKey(), user.getUserId(), user.getUserId(), socialRequestPriorityHigh,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), handler);
    }

    /**
     * Handler that reports a notice to the caller's handler: what 0 accepted, 2 refused or not
     * answered, 503 not sent for lack of connection.
     */
    protected static Handler statusHandler(final Handler handler) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (handler == null) {
                    return;
                }
                if (Integer.valueOf(CONNECTION_FAILED).equals(msg.obj)) {
                    handler.sendEmptyMessage(CONNECTION_FAILED);
                } else if (msg.what != RESPONSE_RECEIVED || msg.obj instanceof Integer) {
                    handler.sendEmptyMessage(SERVER_ERROR);
                } else {
                    handler.sendEmptyMessage(RESPONSE_RECEIVED);
                }
            }
        };
    }
}
