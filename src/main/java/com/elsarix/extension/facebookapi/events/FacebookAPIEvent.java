/*
 * Each code is written as area:outcome and grouped by the operation it ends: login, permission
 * request, Graph request, dialog and app launch. FacebookAPIContext.dispatchEvent sends the code,
 * with any details in the JSON level.
 */
package com.elsarix.extension.facebookapi.events;

/**
 * Status event codes the Facebook extension dispatches to AIR.
 */
public class FacebookAPIEvent
{
	/**
	 * Outcomes of createSession. SESSION_OPENED also follows initialise when a cached token
	 * reopens the session.
	 */
	public static final String SESSION_OPENED					= "session:opened";
	public static final String SESSION_OPEN_CANCELLED			= "session:opencancelled";
	public static final String SESSION_OPEN_ERROR				= "session:openerror";
	
	/**
	 * Outcomes of requestPermissions, reported after its login activity returns.
	 */
	public static final String REQUEST_PERMISSIONS_COMPLETED	= "permissions:completed";
	public static final String REQUEST_PERMISSIONS_CANCELLED	= "permissions:cancelled";
	public static final String REQUEST_PERMISSIONS_ERROR		= "permissions:error";
	
	public static final String GRAPH_REQUEST_COMPLETED			= "graph:completed";
	public static final String GRAPH_REQUEST_ERROR				= "graph:error";
	
	public static final String DIALOG_COMPLETED				= "dialog:completed";
	public static final String DIALOG_CANCELLED				= "dialog:cancelled";
	public static final String DIALOG_ERROR					= "dialog:error";
	
	/**
	 * From handleOpenUrl. APP_REQUESTS_FOUND comes only for a notif link with request_ids;
	 * APP_INVOKED follows on every call.
	 */
	public static final String APP_REQUESTS_FOUND				= "app:requestsfound";
	public static final String APP_INVOKED						= "app:invoked";
}
