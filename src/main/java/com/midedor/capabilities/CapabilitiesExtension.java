/*
 * Stateless entry point: initialize and dispose do nothing. Every createContext returns a new
 * CapabilitiesContext, whatever the type.
 */
package com.midedor.capabilities;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class CapabilitiesExtension implements FREExtension {

	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String contextType) {
		return new CapabilitiesContext();
	}

	@Override
	public void dispose() {
	}

}
