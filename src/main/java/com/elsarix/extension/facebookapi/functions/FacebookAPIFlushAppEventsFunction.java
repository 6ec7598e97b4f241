/*
 * Sends queued app events by flushing the context's event logger. It returns true once flush
 * returns and null if the call throws, for example when the context is null.
 */
package com.elsarix.extension.facebookapi.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.facebookapi.FacebookAPIContext;
import com.elsarix.extension.facebookapi.FacebookAPIExtension;

public class FacebookAPIFlushAppEventsFunction implements FREFunction
{
	public static final String TAG = FacebookAPIExtension.ID + "::" + FacebookAPIFlushAppEventsFunction.class.getSimpleName();
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
    {
		FREObject result = null;
		FacebookAPIContext fbContext = (FacebookAPIContext) FacebookAPIExtension.context;
		
        try
		{
            
            fbContext.getEventLogger().flush();
            
			result = FREObject.newObject(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

}
