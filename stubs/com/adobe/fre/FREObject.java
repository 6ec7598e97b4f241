/*
 * Stand-in for the Adobe AIR runtime's Java API (no registry serves it): an ActionScript value.
 * Each getAs… throws FRETypeMismatchException for a value of another type.
 */
package com.adobe.fre;

public class FREObject {

	final Object value;

	FREObject(Object value) {
		this.value = value;
	}

	/**
	 * Unlike the AIR runtime, which throws FREWrongThreadException when called from a thread other
	 * than the one running an extension call, this stub checks no thread.
	 */
	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(int value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(double value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		return as(String.class);
	}

	public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		return as(Number.class).intValue();
	}

	public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		return as(Number.class).doubleValue();
	}

	public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		return as(Boolean.class);
	}

	private <T> T as(Class<T> type) throws FRETypeMismatchException {
		if (!type.isInstance(value)) {
			throw new FRETypeMismatchException("not a " + type.getSimpleName() + ": " + value);
		}
		return type.cast(value);
	}
}
