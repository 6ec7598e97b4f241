/*
 * Returns the current session's access token to the runtime as a string, or an empty string when
 * the context has no session.
 */
package com.elsarix.extension.facebookapi.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.facebookapi.FacebookAPIContext;
import com.elsarix.extension.facebookapi.FacebookAPIExtension;

public class FacebookAPIGetAccessTokenFunction implements FREFunction
{
	public static final String TAG = FacebookAPIExtension.ID + "::" + FacebookAPIGetAccessTokenFunction.class.getSimpleName();
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
    {
		FREObject result = null;
		
        Log.d(TAG, "Getting access token...");
        
        
        try
		{
            // getSession is called twice, once for the null check and once for the token. Any
            // exception, such as a null context, is printed and yields null.
            result = FREObject.newObject(((FacebookAPIContext) FacebookAPIExtension.context).getSession() != null ? ((FacebookAPIContext) FacebookAPIExtension.context).getSession().getAccessToken() : "");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

}
