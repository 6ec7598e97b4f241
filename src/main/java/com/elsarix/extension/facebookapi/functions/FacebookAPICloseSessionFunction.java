/*
 * Closes the shared Facebook session at the runtime's request, passing the first argument to
 * closeSession as clearToken.
 */
package com.elsarix.extension.facebookapi.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.facebookapi.FacebookAPIContext;
import com.elsarix.extension.facebookapi.FacebookAPIExtension;
import com.elsarix.extension.facebookapi.util.FREUtils;

public class FacebookAPICloseSessionFunction implements FREFunction
{
	public static final String TAG = FacebookAPIExtension.ID + "::" + FacebookAPICloseSessionFunction.class.getSimpleName();
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
    {
		FREObject result = null;
		
        Log.d(TAG, "Closing Facebook session...");
        
        try
		{
            Boolean clearToken = FREUtils.FREObjectToBool( args[0] );
            FacebookAPIContext fbContext = (FacebookAPIContext) FacebookAPIExtension.context;
            fbContext.closeSession( clearToken );
            
			// True is returned only after closeSession returns. A missing argument or any failure
			// inside is printed, and the result is null.
			result = FREObject.newObject(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

}
