/*
 * Maps redirectToPageId and setSoftInput to new function objects on every call. The context keeps
 * no state, so dispose has nothing to release.
 */
package com.midedor.capabilities;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class CapabilitiesContext extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("redirectToPageId", new RedirectToPageIdFunction());
		functions.put("setSoftInput", new SetSoftInputFunction());
		return functions;
	}

	@Override
	public void dispose() {
	}

}
