/*
 * Works like the plain graph request, but also encodes the bitmap in the fourth argument to PNG
 * bytes and sends them as the "picture" parameter. The method and callback therefore sit one slot
 * later, at indexes 4 and 5.
 */
package com.elsarix.extension.facebookapi.functions;

import android.os.Bundle;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.facebookapi.FacebookAPIContext;
import com.elsarix.extension.facebookapi.FacebookAPIExtension;
import com.elsarix.extension.facebookapi.FacebookAPIRequestThread;
import com.elsarix.extension.facebookapi.events.FacebookAPIEvent;
import com.elsarix.extension.facebookapi.util.FREUtils;

public class FacebookAPIGraphRequestWithImageFunction implements FREFunction
{
	public static final String TAG = FacebookAPIExtension.ID + "::" + FacebookAPIGraphRequestWithImageFunction.class.getSimpleName();
	
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
    {
		FREObject result = null;
		
        try
		{
        	String apiPath = FREUtils.FREObjectToString(args[0]);
            Bundle params = FREUtils.FREKeyValueArraysToBundle((FREArray) args[1], (FREArray) args[2]);
            byte[] data = FREUtils.FREBitmapDataObjectToImageByteArray(args[3], "png", 80);
            String httpMethod = FREUtils.FREObjectToString(args[4]);
            String callback = FREUtils.FREObjectToString(args[5]);
            // A null result from the encoding leaves the parameters unchanged, so the request goes
            // out without a picture.
            if (data != null)
            {
            	params.putByteArray("picture", data);
            }
            // The request runs on its own thread, so the call returns at once. With no open
            // session, an error event without a callback name is sent instead, and true is still
            // returned.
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
			// Any failure, such as an argument of the wrong type, is printed and the function
			// returns null.
			e.printStackTrace();
		}
		return result;
	}

	
	
}
