/*
 * Stand-in for the Adobe AIR runtime's Java API (no registry serves it): a function that the
 * runtime calls by name through its context.
 */
package com.adobe.fre;

public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
