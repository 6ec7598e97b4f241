/*
 * Keeps one context's Facebook state: the app ID, a session and an event logger built on first
 * use, and the preferred dialog type. getSession and getEventLogger build from the stored app ID,
 * so setApplicationID has to run first, or they are built with null. dispatchEvent turns outcomes
 * into AIR status events. dispose clears FacebookAPIExtension.context, the static that tests and
 * callers use to reach this object.
 */
package com.elsarix.extension.facebookapi;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.extension.facebookapi.functions.*;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The extension's context: it holds the app's Facebook session and event logger, and sends
 * extension events to AIR.
 */
public class FacebookAPIContext extends FREContext
{
	/**
	 * Null until setApplicationID runs. It is read each time a session is built, and when the
	 * logger is first built.
	 */
	private String			_applicationID;
	private Session			_session;
	private AppEventsLogger	_eventLogger;
	/**
	 * Starts as native. setPreferredDialogType stores any string as given.
	 */
	private String			_preferredDialogType = FacebookAPIDialogActivity.DIALOG_TYPE_NATIVE;
	
	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// Builds a new map and new function objects on every call. Names must match what the AIR
		// side calls exactly.
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("initialise", new FacebookAPIInitialiseFunction());
		functions.put("createSession", new FacebookAPICreateSessionFunction());
		functions.put("requestPermissions", new FacebookAPIRequestPermissionsFunction());
		functions.put("isSessionOpen", new FacebookAPIIsSessionOpenFunction());
		functions.put("getAccessToken", new FacebookAPIGetAccessTokenFunction());
		functions.put("closeSession", new FacebookAPICloseSessionFunction());
		functions.put("graphRequest", new FacebookAPIGraphRequestFunction());
		functions.put("graphRequestWithImage", new FacebookAPIGraphRequestWithImageFunction());
		functions.put("openDialog", new FacebookAPIOpenDialogFunction());
		functions.put("openDialogWithImage", new FacebookAPIOpenDialogWithImageFunction());
		functions.put("openGraphStoryDialog", new FacebookAPIOpenGraphStoryDialogFunction());
		functions.put("openGraphStoryDialogWithImage", new FacebookAPIOpenGraphStoryDialogWithImageFunction());
		functions.put("openGraphStoryWithAPI", new FacebookAPIOpenGraphStoryWithAPIFunction());
		functions.put("handleOpenUrl", new FacebookAPIHandleOpenUrlFunction());
		functions.put("logEvent", new FacebookAPILogEventFunction());
		functions.put("logPurchase", new FacebookAPILogPurchaseFunction());
		functions.put("flushAppEvents", new FacebookAPIFlushAppEventsFunction());
		functions.put("setAppEventsFlushBehaviour", new FacebookAPISetAppEventsFlushBehaviourFunction());
		functions.put("appActivate", new FacebookAPIAppActivateFunction());
		functions.put("publishInstall", new FacebookAPIPublishInstallFunction());
		functions.put("setAppVersion", new FacebookAPISetAppVersionFunction());
		functions.put("setPreferredDialogType", new FacebookAPISetPreferredDialogTypeFunction());
		return functions;
	}
	
	@Override
	public void dispose()
	{
		// Sets the extension's static to null even if it now holds a newer context.
		FacebookAPIExtension.context = null;
	}
	
	/**
	 * Also the SDK's default app ID, which its dialogs look up.
	 */
	public void setApplicationID(String applicationID)
	{
		_applicationID = applicationID;
		Settings.setApplicationId(applicationID);
	}
	
	/**
	 * The current session; a new one for the app ID when there is none or it was closed.
	 */
	public Session getSession()
	{
		if (_session == null || _session.isClosed())
		{
			_session = new Session.Builder(getActivity()).setApplicationId(_applicationID).build();
		}
		return _session;
	}
	
	/**
	 * Does nothing when no session exists. clearToken also drops the cached token, so a later
	 * initialise does not reopen the session from it.
	 */
	public void closeSession(Boolean clearToken)
	{
		if (_session != null)
		{
			if (clearToken)
				_session.closeAndClearTokenInformation();
			else
				_session.close();
			// Dropped so that the next getSession builds a fresh session for the app ID rather
			// than returning the closed one.
			_session = null;
		}
	}
	
	public AppEventsLogger getEventLogger()
	{
		// Built once, from the activity and app ID current at the first call. A later
		// setApplicationID does not replace it.
		if (_eventLogger == null)
		{
			_eventLogger = AppEventsLogger.newLogger(getActivity(), _applicationID);
		}
		return _eventLogger;
	}
	
	public void setApplicationVersion(String version)
	{
		// Changes only the SDK's global setting; nothing is kept in this context.
		Settings.setAppVersion(version);
	}
	
	public String getPreferredDialogType()
	{
		return _preferredDialogType;
	}
	
	public void setPreferredDialogType(String dialogType)
	{
		_preferredDialogType = dialogType;
	}
	
	/**
	 * Nothing sets Stage3D mode, so the login activity always opens the session itself.
	 */
	public boolean isStage3D()
	{
		return false;
	}
	
	public void dispatchEvent(String type, String data)
	{
		// Message and callback are null, so the level can hold at most a data key.
		dispatchEvent(type, data, null, null);
	}
	
	/**
	 * Sends one status event: the code is the type, the level a JSON object of the non-null
	 * data, message and callback.
	 */
	public void dispatchEvent(String type, String data, String message, String callback)
	{
		JSONObject level = new JSONObject();
		try
		{
			// putOpt skips a null value and leaves its key out. So dispatchEvent("u", null) sends
			// the level {}.
			level.putOpt("data", data);
			level.putOpt("message", message);
			level.putOpt("callback", callback);
		}
		catch (JSONException e)
		{
			// With fixed keys and string values, putOpt has nothing to reject here; the event is
			// sent either way.
			e.printStackTrace();
		}
		// AIR gets type as the event code and the JSON text as the level. AirHost stores them as
		// {code, level}.
		dispatchStatusEventAsync(type, level.toString());
	}
}
