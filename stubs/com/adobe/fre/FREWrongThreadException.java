/*
 * Stand-in for the Adobe AIR runtime's Java API (no registry serves it): FREWrongThreadException.
 */
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
	public FREWrongThreadException() {
	}

	public FREWrongThreadException(String message) {
		super(message);
	}
}
