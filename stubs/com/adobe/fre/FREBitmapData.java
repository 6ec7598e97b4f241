/*
 * Stand-in for the Adobe AIR runtime's Java API (no registry serves it): an ActionScript
 * BitmapData, 32 bits a pixel, whose bits can be read while it is acquired.
 */
package com.adobe.fre;

import java.nio.ByteBuffer;

public class FREBitmapData extends FREObject {

	private final int width;
	private final int height;
	private final byte[] bits;
	private boolean acquired;

	private FREBitmapData(int width, int height, byte[] bits) {
		super(null);
		this.width = width;
		this.height = height;
		this.bits = bits;
	}

	/** Every pixel takes the four bytes of fillColor. */
	public static FREBitmapData newBitmapData(int width, int height, Byte[] fillColor) throws FREWrongThreadException {
		byte[] bits = new byte[width * height * 4];
		for (int i = 0; i < bits.length; i++) {
			bits[i] = fillColor[i % 4];
		}
		return new FREBitmapData(width, height, bits);
	}

	public void acquire() throws FREInvalidObjectException, FREWrongThreadException {
		acquired = true;
	}

	public void release() throws FREInvalidObjectException, FREWrongThreadException {
		acquired = false;
	}

	public int getWidth() throws FREInvalidObjectException, FREWrongThreadException {
		return width;
	}

	public int getHeight() throws FREInvalidObjectException, FREWrongThreadException {
		return height;
	}

	public ByteBuffer getBits() throws FREInvalidObjectException, FREWrongThreadException {
		if (!acquired) {
			throw new IllegalStateException("bitmap data not acquired");
		}
		return ByteBuffer.wrap(bits);
	}
}
