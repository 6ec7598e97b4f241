/*
 * Native function that calls AdXConnect.getAdXConnectInstance with the activity's application
 * context and ignores its return value. It always returns null, and any exception is only logged.
 */
package com.SoldaRel.tag;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class AdXSendAppOpenFunction implements FREFunction {

	@Override
	public FREObject call(FREContext cxt, FREObject[] args)
	{
		Log.i("AdXSendAppOpenFunction", "call");
		AdXExtensionContext context=(AdXExtensionContext)cxt;
		try
		{
			
			AdXConnect.getAdXConnectInstance(context.getActivity().getApplicationContext(), false, 2);
			
		}
		catch(Exception oe)
		{
			Log.i("AdXFunction", oe.getMessage());
		}
		return null;
	}
	
}
