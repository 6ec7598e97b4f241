/*
 * Stand-in for the Adobe AIR runtime's Java API (no registry serves it): an extension's
 * initializer, which the runtime creates and asks for contexts.
 */
package com.adobe.fre;

public interface FREExtension {
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
