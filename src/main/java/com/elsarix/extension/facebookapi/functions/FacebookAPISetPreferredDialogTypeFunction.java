/*
 * Passes the preferred dialog type string from the first argument to the shared extension context,
 * returning true, or null if anything throws.
 */
package com.elsarix.extension.facebookapi.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.facebookapi.FacebookAPIContext;
import com.elsarix.extension.facebookapi.FacebookAPIExtension;
import com.elsarix.extension.facebookapi.util.FREUtils;

public class FacebookAPISetPreferredDialogTypeFunction implements FREFunction 
{
	
    public static final String TAG = FacebookAPIExtension.ID + "::" + FacebookAPISetPreferredDialogTypeFunction.class.getSimpleName();

    
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		FREObject returnValue = null;
		
		try
		{
			// The string is stored as given, without any check on its value here; any validation
			// happens in the context.
			String dialogType = FREUtils.FREObjectToString( args[0] );
						
			FacebookAPIContext ctx = (FacebookAPIContext) FacebookAPIExtension.context;
			ctx.setPreferredDialogType( dialogType );
			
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
