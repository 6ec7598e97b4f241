package com.elsarix.extension.facebookapi.events;

/**
 * Status event codes shared by the extension's helpers.
 */
public class ExtensionEvent
{
	public static final String ERROR = "extension:error";
}
