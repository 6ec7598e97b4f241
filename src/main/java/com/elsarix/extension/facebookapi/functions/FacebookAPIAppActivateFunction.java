/*
 * Exposes app activation to the runtime: it reads the key from the first argument and passes it,
 * with the context's activity, to AppEventsLogger.activateApp. It returns true on success. It
 * returns null when any step throws, for example when fewer than two arguments are given.
 */
package com.elsarix.extension.facebookapi.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.facebookapi.FacebookAPIContext;
import com.elsarix.extension.facebookapi.FacebookAPIExtension;
import com.facebook.AppEventsLogger;

public class FacebookAPIAppActivateFunction implements FREFunction
{
	public static final String TAG = FacebookAPIExtension.ID + "::" + FacebookAPIAppActivateFunction.class.getSimpleName();
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
    {
		FREObject result = null;
		FacebookAPIContext fbContext = (FacebookAPIContext) FacebookAPIExtension.context;
		
        try
		{
            final String key = args[0].getAsString();
            args[1].getAsString();
            
            AppEventsLogger.activateApp( fbContext.getActivity(), key);
            
			result = FREObject.newObject(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

}
