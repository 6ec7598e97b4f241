/*
 * Reads an app id from the first argument and activates app-event logging for it on the current
 * Activity, returning true, or null if anything throws.
 */
package com.elsarix.extension.facebookapi.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.facebookapi.FacebookAPIExtension;
import com.elsarix.extension.facebookapi.util.FREUtils;
import com.facebook.AppEventsLogger;

public class FacebookAPIPublishInstallFunction implements FREFunction 
{
	
    public static final String TAG = FacebookAPIExtension.ID + "::" + FacebookAPIPublishInstallFunction.class.getSimpleName();

    
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		FREObject returnValue = null;
		
		try
		{
			String appId = FREUtils.FREObjectToString( args[0] );
			
			// The Activity comes from the context argument passed to this call, not from the
			// extension's static context.
			AppEventsLogger.activateApp( context.getActivity(), appId );
			
			//	Success
			returnValue = FREObject.newObject( true );
		}
		catch ( Exception e )
		{
			e.printStackTrace();	
		}
		
		return returnValue;
	}

}
