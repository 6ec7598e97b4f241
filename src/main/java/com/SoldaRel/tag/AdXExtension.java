/*
 * Logs on initialize and on dispose. Every createContext call returns a new AdXExtensionContext,
 * whatever type is asked for.
 */
package com.SoldaRel.tag;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AdXExtension implements FREExtension {

	@Override
	public void initialize()
	{
		Log.i("AdXExtension", "initialize");
	}

	@Override
	public FREContext createContext(String contextType)
	{
		return new AdXExtensionContext();
	}

	@Override
	public void dispose()
	{
		Log.i("AdXExtension", "dispose");
	}
	
}
