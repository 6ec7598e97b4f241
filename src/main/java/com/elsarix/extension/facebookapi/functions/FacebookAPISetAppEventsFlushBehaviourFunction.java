/*
 * Sets the global flush behaviour of AppEventsLogger from a string argument: "manual", in any
 * letter case, means events are flushed only when asked, and any other value means automatic
 * flushing. It returns true, or null if reading the argument or applying the setting throws.
 */
package com.elsarix.extension.facebookapi.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.facebookapi.FacebookAPIExtension;
import com.facebook.AppEventsLogger;

public class FacebookAPISetAppEventsFlushBehaviourFunction implements FREFunction 
{
	
    public static final String TAG = FacebookAPIExtension.ID + "::" + FacebookAPISetAppEventsFlushBehaviourFunction.class.getSimpleName();
    
    
	@Override
	public FREObject call( FREContext context, FREObject[] args ) 
	{
		FREObject returnValue = null;
		
		try 
		{
			String flushBehaviour = args[0].getAsString();
			
			// For example, "Manual" selects EXPLICIT_ONLY, while "auto", "" or any misspelling
			// selects AUTO.
			if ( flushBehaviour.equalsIgnoreCase( "manual" ) )
			{
				AppEventsLogger.setFlushBehavior( AppEventsLogger.FlushBehavior.EXPLICIT_ONLY );
			}
			else
			{
				//	Otherwise assume that we want auto
				AppEventsLogger.setFlushBehavior( AppEventsLogger.FlushBehavior.AUTO );	
			}
			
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
