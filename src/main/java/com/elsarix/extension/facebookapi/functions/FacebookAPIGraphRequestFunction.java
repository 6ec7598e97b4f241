/*
 * Starts a Graph API request from the runtime by unpacking the path, parameter arrays, method and
 * callback name. If the session is open, it hands them to a FacebookAPIRequestThread. The call
 * returns true without waiting, and the result comes back later as a GRAPH_REQUEST event carrying
 * the callback name.
 */
package com.elsarix.extension.facebookapi.functions;

import android.os.Bundle;
import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.facebookapi.FacebookAPIContext;
import com.elsarix.extension.facebookapi.FacebookAPIExtension;
import com.elsarix.extension.facebookapi.FacebookAPIRequestThread;
import com.elsarix.extension.facebookapi.events.FacebookAPIEvent;
import com.elsarix.extension.facebookapi.util.FREUtils;
import com.facebook.Session;

public class FacebookAPIGraphRequestFunction implements FREFunction
{
	public static final String TAG = FacebookAPIExtension.ID + "::" + FacebookAPIGraphRequestFunction.class.getSimpleName();
	
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
    {
		FREObject result = null;
		
        try
		{
        	String apiPath = FREUtils.FREObjectToString(args[0]);
            // The second and third arguments are combined by FREUtils into the request's parameter
            // Bundle.
            Bundle params = FREUtils.FREKeyValueArraysToBundle((FREArray) args[1], (FREArray) args[2]);
            String httpMethod = FREUtils.FREObjectToString(args[3]);
            String callback = FREUtils.FREObjectToString(args[4]);
            
            
            Log.d("FACEBOOKAPI >>>>>>>>>>>>","REQUEST PATH IS : " + apiPath);
            
            Session fbSession = ((FacebookAPIContext) FacebookAPIExtension.context).getSession();
            
            // This check only logs the session state. The decision to send is made further down.
            if ( fbSession != null )
            {
            	if ( fbSession.isOpened() == true )
            	{
            		Log.d("FACEBOOKAPI >>>>>>>>>>>>","SESSION IS OPEN");
            	}
            	else
            	{
            		Log.d("FACEBOOKAPI >>>>>>>>>>>>","SESSION IS CLOSED");
            	}
            }
            // With no open session, an error event is sent at once without the callback name, and
            // the call still returns true.
            if (((FacebookAPIContext) FacebookAPIExtension.context).getSession().isOpened()) {
            	FacebookAPIRequestThread thread = new FacebookAPIRequestThread((FacebookAPIContext) FacebookAPIExtension.context, apiPath, params, httpMethod, callback, false);
            	thread.start();
            } else {
            	((FacebookAPIContext) FacebookAPIExtension.context).dispatchEvent(FacebookAPIEvent.GRAPH_REQUEST_ERROR, null, "No session is open. Login first to perform graph requests.", null);
            }
			
			result = FREObject.newObject(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
}
