/*
 * Asks the server to remove a bike by posting the remover's id and the bike id to the
 * "bike_cancel" path, and reports every outcome under the tag "bike_cancel".
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.text.AppHelpers;

import android.os.Handler;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BikeRemoveLogic extends BaseLogic{
	
	/**
	 * Holds the same value as PRECONDITION_FAILED, 412. A 412 reply reaches onResponseError as
	 * 412, so a caller can compare the code against this constant.
	 */
	public static final int ANTITHIEFT_ON_ERROR										= 412;

	public void remove(String aRemoverID, String aBikeID, final VolleyResponseListener listener) {
		String apicall = ApplicationSingleton.getApplication().getPath("bike_cancel");
    	// The URL comes from AppHelpers.buildServerPath, not from getServerPathDiagnostic as in
    	// BikeDetailLogic.
    	String path = AppHelpers.buildServerPath(new StringBuilder(), apicall);
		JSONObject jsonParam = new JSONObject();
		
		try{
			jsonParam.put("userId", aRemoverID);
			jsonParam.put("bikeId", aBikeID);
			VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), HTTP_POST, path, jsonParam, true, UserSingleton.get().getUser().getApiKey(), UserSingleton.get().getUser().getUserId(), UserSingleton.get().getUser().getUserId(),
					socialRequestPriorityNormal, ConnectionHelper.isConnected(ApplicationSingleton.getApplication()),
		    		   new Handler(){    		    	   
		   				
		    			@Override
		    			public void handleMessage(Message msg) {
		   				super.handleMessage(msg);
		    				if(msg.what != BaseLogic.RESPONSE_RECEIVED){
		    					listener.onResponseError("bike_cancel", BaseLogic.GENERIC_ERROR);
		    				}else{
		    					if(msg.obj != null) {
	                                String message = String.valueOf(msg.obj);
	                                // A digit-only body other than "3" is treated as a status code
	                                // and sent to onResponseError. Anything else reaches
	                                // onResponseParsed as text.
	                                if (StringUtils.isNumeric(message) && !message.equals(String.valueOf(BaseLogic.RESPONSE_RECEIVED_EMPTY))) {
	                                	int result = Integer.valueOf(message);
	                                    listener.onResponseError("bike_cancel", result);
	                                } else {
	                                	message = String.valueOf(msg.obj);
	                                	listener.onResponseParsed("bike_cancel", message);
	                                }
	                            } else {
	                            	// A null body still counts as a parsed result, but it arrives
	                            	// as the Integer RESPONSE_RECEIVED_EMPTY, not as a String, so
	                            	// its type differs from the text case.
	                            	listener.onResponseParsed("bike_cancel", BaseLogic.RESPONSE_RECEIVED_EMPTY);
	                            }   
		    				}
		    			}	

		    		});
		}catch(JSONException ex){
			// If the parameters can't be built, the failure is reported as CONNECTION_FAILED and
			// no request is sent.
			AppHelpers.reportJsonError(ex,listener, "bike_cancel", BaseLogic.CONNECTION_FAILED);
		}
		
		
	}  

}
