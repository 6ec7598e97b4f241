/*
 * Stores the application version string from the first argument on the shared extension context,
 * returning true, or null if anything throws.
 */
package com.elsarix.extension.facebookapi.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.facebookapi.FacebookAPIContext;
import com.elsarix.extension.facebookapi.FacebookAPIExtension;

public class FacebookAPISetAppVersionFunction implements FREFunction
{
	
    public static final String TAG = FacebookAPIExtension.ID + "::" + FacebookAPISetAppVersionFunction.class.getSimpleName();
    
    
	@Override
	public FREObject call(FREContext context, FREObject[] args ) 
	{
		FacebookAPIContext cntx = (FacebookAPIContext) FacebookAPIExtension.context;
		
		FREObject returnValue = null;
		
		try
		{
			// A non-string argument makes getAsString throw, so the version is left unchanged and
			// null is returned.
			String appVersion = args[0].getAsString();
			cntx.setApplicationVersion( appVersion );
				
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
