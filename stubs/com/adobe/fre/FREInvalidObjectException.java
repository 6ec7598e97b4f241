/*
 * Stand-in for the Adobe AIR runtime's Java API (no registry serves it): FREInvalidObjectException.
 */
package com.adobe.fre;

public class FREInvalidObjectException extends Exception {
	public FREInvalidObjectException() {
	}

	public FREInvalidObjectException(String message) {
		super(message);
	}
}
