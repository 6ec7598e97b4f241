/*
 * Runs one Graph API request on its own thread, because executeAndWait blocks until the server
 * answers. In normal mode, the JSON result or an error message is dispatched as a GRAPH_REQUEST
 * event tagged with the caller's callback name. In session-complete mode, used after login, it
 * fetches "me" and builds a JSON summary of the token, expiry and user fields. It then dispatches
 * SESSION_OPENED instead.
 */
package com.elsarix.extension.facebookapi;

import android.os.Bundle;
import android.util.Log;

import com.elsarix.extension.facebookapi.events.FacebookAPIEvent;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class FacebookAPIRequestThread extends Thread {

	private FacebookAPIContext	_context;
	private String				_apiPath;
	private Bundle				_params;
	private String				_httpMethod;
	private String				_callback;
	private Boolean				_isUserRequestForSessionComplete = false;

	/**
	 * Session-complete mode overrides the given path, method and params, so any values a caller
	 * passes for those are ignored.
	 */
	public FacebookAPIRequestThread(FacebookAPIContext context, String apiPath, Bundle params, String httpMethod, String callback, Boolean isUserRequestForSessionComplete) {
		_context = context;
		_apiPath = apiPath;
		_params = params;
		_httpMethod = httpMethod;
		_callback = callback;
		_isUserRequestForSessionComplete = isUserRequestForSessionComplete;
		
		if ( _isUserRequestForSessionComplete )
		{
			_apiPath = "me";
			_httpMethod = "GET";
			_params = null;
		}
	}

	@Override
	public void run() {
		String lastResponse = null;
		String errorMessage = null;
		Session session = _context.getSession();
		Log.d("FACEBOOKAPI >>>>>>>>>>>>","Current session open: " + session.isOpened());
		Log.d("FACEBOOKAPI >>>>>>>>>>>>","Request path: " + _apiPath);
		try {
			if (_apiPath.indexOf("me/friends") > -1)
			{
				Log.d("FACEBOOKAPI >>>>>>>>>","Changed API path to: " + _apiPath);
			}
			//Block until the GraphObject or exception has been returned.
            // With or without parameters, the request keeps its method. HttpMethod.valueOf needs
            // the exact enum name, such as "GET" or "POST". Any other value throws and becomes
            // errorMessage.
            final Request req = new Request(session, _apiPath, _params, HttpMethod.valueOf(_httpMethod));
			Log.d("FACEBOOKAPI >>>>>>>>>>>>","Params For Call: " + req.getParameters().toString());
            final Response response = req.executeAndWait();
            
            if (_isUserRequestForSessionComplete)
            {
            	String accessToken = session.getAccessToken();
            	String userId = "unknown";
            	String userName = "unknown";
            	String firstName = "unknown";
            	String lastName = "unknown";
            	String email = "unknown";
            	// Expiry is written in UTC with a numeric offset, so a time of 14:05 ends in
            	// "T14:05+0000".
            	TimeZone gmtTimezone = TimeZone.getTimeZone("UTC");
            	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
            	sdf.setTimeZone(gmtTimezone);
            	String expiry = sdf.format(session.getExpirationDate());
	        	if(response.getGraphObject() != null)
	        	{
	        		// id and name are read outside the inner try. If either is missing, toString
	        		// throws to the outer catch and no SESSION_OPENED event is sent.
	        		userId = response.getGraphObject().getProperty("id").toString();
	        		userName = response.getGraphObject().getProperty("name").toString();
	        		// Optional properties; missing ones keep "unknown"
	        		try 
	        		{
		        		if(response.getGraphObject().getProperty("first_name") != null)
		        		{
		        			firstName = response.getGraphObject().getProperty("first_name").toString();
		        		}
		        		
		        		if(response.getGraphObject().getProperty("last_name") != null)
		        		{
		        			lastName = response.getGraphObject().getProperty("last_name").toString();
		        		}
		        		
		        		if(response.getGraphObject().getProperty("email") != null)
		        		{
		        			email = response.getGraphObject().getProperty("email").toString();
		        		}
	        		} catch (Exception e)
	        		{
	        			// caught exception, but string should remain "unknown"
	        		}
	        	}
        		// JSONObject.quote escapes each value and wraps it in quotes, so names containing
        		// quotes or backslashes still give valid JSON.
        		String sessionDetails =  "{ \"accessToken\": " + JSONObject.quote(accessToken) + "," +
        								" \"userId\": "+ JSONObject.quote(userId) +"," +
        								" \"userName\": "+ JSONObject.quote(userName) +"," +
        								" \"firstName\": "+ JSONObject.quote(firstName) +"," +
        								" \"lastName\": "+ JSONObject.quote(lastName) +"," +
        								" \"expiry\": "+ JSONObject.quote(expiry) +"," +
        								" \"email\": "+ JSONObject.quote(email) +"} ";
	            	_context.dispatchEvent(FacebookAPIEvent.SESSION_OPENED, sessionDetails, null, null);
        		
            }
            else
            {
	            // A single object is tried first, then a list, then the error. When none is
	            // present, lastResponse stays null and a completed event is sent with no data.
	            if(response.getGraphObject() != null){
	            	lastResponse = response.getGraphObject().getInnerJSONObject().toString();
	            }else if(response.getGraphObjectList() != null){
	            	lastResponse = response.getGraphObjectList().getInnerJSONArray().toString();
	            }else if(response.getError() !=null){
	            	// A client-side failure, such as a network error, has no request result.
	            	errorMessage = response.getError().getRequestResult() != null ? response.getError().getRequestResult().toString() : response.getError().getErrorMessage();
	            }
            }
		} catch (Exception e) {
			// Any exception here becomes the error message, including a method name HttpMethod
			// does not know and a failed property read in session-complete mode.
			errorMessage = e.getMessage();
		}
		if (lastResponse != null)
		{
			Log.d("GRAPH REQUEST RESPONSE", "> " + lastResponse);
		}	
		if (errorMessage != null)
		{
			Log.d("GRAPH REQUEST ERROR", "> " + errorMessage);
		}
		// Without a callback name the outcome is only logged. When both could apply, an error
		// message wins over a response.
		if (_callback != null)
		{
			 
			if(errorMessage != null) {
				_context.dispatchEvent(FacebookAPIEvent.GRAPH_REQUEST_ERROR, null, errorMessage, _callback);
			}else {
				_context.dispatchEvent(FacebookAPIEvent.GRAPH_REQUEST_COMPLETED,lastResponse, null, _callback);
			}
		}
	}
}
