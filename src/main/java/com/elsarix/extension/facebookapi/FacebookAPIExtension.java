package com.elsarix.extension.facebookapi;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * Extension entry point. The context it creates is kept in a static field, where the functions
 * and activities read it.
 */
public class FacebookAPIExtension implements FREExtension
{
	public static final String ID = "com.elsarix.extension.facebookapi";
	
	public static FREContext context;
	
	@Override
	public void initialize()
	{
		Log.d(ID, "Extension initialized");
	}
	
	@Override
	public FREContext createContext(String contextType)
	{
		context = new FacebookAPIContext();
		return context;
	}
	
	@Override
	public void dispose()
	{
		Log.d(ID, "Extension disposed");
		context = null;
	}
}
