/*
 * Stand-in for the Adobe AIR runtime's Java API (no registry serves it): FRETypeMismatchException.
 */
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {
	public FRETypeMismatchException() {
	}

	public FRETypeMismatchException(String message) {
		super(message);
	}
}
