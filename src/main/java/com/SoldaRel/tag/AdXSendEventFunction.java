/*
 * Native function that reads three string arguments (event, data, currency) in that order and
 * passes them with the application context to AdXConnect.getAdXConnectEventInstance. It always
 * returns null, and missing arguments or failed conversions are caught and logged.
 */
package com.SoldaRel.tag;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class AdXSendEventFunction implements FREFunction {

	@Override
	public FREObject call(FREContext cxt, FREObject[] args)
	{
		Log.i("AdXSendEventFunction", "call");
		String event="";
		String data="";
		String currency="";
		AdXExtensionContext context=(AdXExtensionContext)cxt;
		try
		{
			event = args[0].getAsString();
			data= args[1].getAsString();
			currency	= args[2].getAsString();
			AdXConnect.getAdXConnectEventInstance(context.getActivity().getApplicationContext(),event,data,currency);
			
		}
		catch(Exception oe)
		{
			Log.i("AdXFunction", oe.getMessage());
		}
		return null;
	}
}
