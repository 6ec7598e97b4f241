/*
 * Native function exposed to the AIR runtime that asks AdXConnect for a referral string using the
 * activity's application context and returns it as an FREObject string. Any exception is logged
 * and the caller gets null.
 */
package com.SoldaRel.tag;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class AdXGetReferralFunction implements FREFunction {

	@Override
	public FREObject call(FREContext cxt, FREObject[] args)
	{
		String referral="";
		Log.i("AdXGetReferralFunction", "call");
		FREObject result=null;
		AdXExtensionContext context=(AdXExtensionContext)cxt;
		try
		{
			referral=AdXConnect.getAdXReferral(context.getActivity().getApplicationContext(), 0);
			result =FREObject.newObject(referral);
		}
		catch(Exception oe)
		{
			Log.i("AdXFunction", oe.getMessage());
		}
		return result;
	}
	
}
