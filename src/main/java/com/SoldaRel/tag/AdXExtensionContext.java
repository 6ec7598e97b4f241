/*
 * Maps the three AdX function names to new function objects on every getFunctions call. The
 * context holds no state, so dispose has nothing to release.
 */
package com.SoldaRel.tag;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class AdXExtensionContext extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("getReferral", new AdXGetReferralFunction());
		functions.put("sendAppOpen", new AdXSendAppOpenFunction());
		functions.put("sendEvent", new AdXSendEventFunction());
		return functions;
	}

	@Override
	public void dispose()
	{
	}
	
}
