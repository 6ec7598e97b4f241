/*
 * Activity that shows one Facebook dialog for the extension context stored in
 * FacebookAPIExtension.context and reports how it ended. onCreate reads the method, params,
 * callback and an optional dialog-type override from intent extras. It then chooses the native
 * path (FacebookDialog tracked by UiLifecycleHelper) or the web path (WebDialog). Native results
 * arrive through onActivityResult and web results through onComplete. Each maps the outcome to
 * DIALOG_COMPLETED, DIALOG_CANCELLED or DIALOG_ERROR, dispatches it with the stored callback
 * string, then finishes the activity. The lifecycle overrides forward to _uiHelper only when the
 * native path created it.
 */
package com.elsarix.extension.facebookapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.elsarix.extension.facebookapi.events.FacebookAPIEvent;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookServiceException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


public class FacebookAPIDialogActivity extends Activity implements WebDialog.OnCompleteListener
{
	public static final String TAG 								= FacebookAPIExtension.ID + "::" + FacebookAPIDialogActivity.class.getSimpleName();
	
	/**
	 * Matched case-insensitively against the context's preferred type and the intent override;
	 * native and osIntegrated both select the FacebookDialog path.
	 */
	public static String DIALOG_TYPE_NATIVE = "fbDialogType:native";
	public static String DIALOG_TYPE_WEB    = "fbDialogType:web";
	public static String DIALOG_TYPE_OS_INTEGRATED = "fbDialogType:osIntegrated";
	
	/**
	 * Prefix for intent extra keys: ".method", ".params", ".callback", ".dialogMethod" and
	 * ".imageData" are appended to it.
	 */
	public static String extrasId					= "com.elsarix.extension.facebookapi.FacebookAPIDialogActivity";
	
	/**
	 * _method picks the dialog kind ("feed", "apprequests" or "opengraph", compared
	 * case-insensitively); _dialogMethod holds the context's preferred dialog type.
	 */
	private String _method, _dialogMethod;
	/**
	 * At most one of _webDialog and _shareDialog is built; if both stay null, onCreate reports an
	 * error and finishes.
	 */
	private WebDialog _webDialog;
	private FacebookDialog _shareDialog;
	private Session.StatusCallback _uiDialogCallback;
	
	private FacebookAPIContext _context								= null;
	private Boolean _isWebDialog = false;
	
	/**
	 * Returned unchanged with every dispatched event so the caller can match the result to its
	 * request.
	 */
	private String _callback;
	
	/**
	 * Non-null only on the native path, which is why every lifecycle override checks it first.
	 */
	private UiLifecycleHelper _uiHelper;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	 {
		super.onActivityResult(requestCode, resultCode, data);
	 	// On the web path no helper exists, so activity results are not examined here.
	 	if (_uiHelper != null)
	  	{
	  		_uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
	             @Override
	             public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
	                 // Outcomes are checked in order: not completed gives an error, no gesture
	                 // gives an error, a "cancel" gesture gives a cancellation, and anything else
	                 // gives completion with the post id.
	                 boolean didComplete = FacebookDialog.getNativeDialogDidComplete(data);
	                 String completionGesture = FacebookDialog.getNativeDialogCompletionGesture(data);
	                 String postId = FacebookDialog.getNativeDialogPostId(data);
	                 if (!didComplete) 
	                  {
	                      
	                      _context.dispatchEvent( FacebookAPIEvent.DIALOG_ERROR, null, "Dialog did not complete. Unknown reason", _callback);
	                  }
	                  else if (completionGesture == null)
	                  {
	                      _context.dispatchEvent(FacebookAPIEvent.DIALOG_ERROR, null, "Dialog error, Unknown reason", _callback);
	                  }
	                  else if (completionGesture.equalsIgnoreCase("cancel"))
	                  {
	                  	  Log.e(TAG,"Dialog complete: cancelled");
	                  	  _context.dispatchEvent(FacebookAPIEvent.DIALOG_CANCELLED, null, "User cancelled", _callback);
	                  }
	                  else
	                  {
	                      Log.e(TAG,"Dialog complete gesture: " + completionGesture);
	                      Log.e(TAG,"Dialog complete post ID: " + postId);
	                      // For example, post id 123_456 produces { "postId": "123_456" }.
	                      String result = "{ \"postId\": \"" + postId + "\" }";
	                      _context.dispatchEvent( FacebookAPIEvent.DIALOG_COMPLETED, result, null, _callback);
	                  }
	                  
	                  // Every native outcome closes the activity, so it never stays open behind
	                  // the finished dialog.
	                  FacebookAPIDialogActivity.this.finish();
	        }
        @Override
        public void onError( FacebookDialog.PendingCall pendingCall, Exception error, Bundle data )
        {
            FacebookDialog.getNativeDialogDidComplete(data);
            String completionGesture = FacebookDialog.getNativeDialogCompletionGesture(data);
            
            // On the error path a "cancel" gesture is still reported as a cancellation rather than
            // an error.
            if (completionGesture != null && completionGesture.equalsIgnoreCase("cancel"))
            {
                Log.e( TAG,"Dialog error - was cancelled" );
                _context.dispatchEvent( FacebookAPIEvent.DIALOG_CANCELLED, null, "User cancelled", _callback);
            }
            else
            {
                Log.e( TAG,String.format( "Dialog error: %s", error.toString() ));
                _context.dispatchEvent( FacebookAPIEvent.DIALOG_ERROR, null, error.toString(), _callback);
            }
            
            FacebookAPIDialogActivity.this.finish();
        }
	        });
			    
	  	}
    }
	
	@Override
	public void onComplete(Bundle values, FacebookException error)
	{
		// Listener for the web dialog; with no context there is nobody to report to, so it only
		// closes.
		if (_context == null)
		{
			// no context to dispatch through, just close the dialog
			finish();
		}
		else
		{
			if(error != null) {
	            if (error instanceof FacebookServiceException) {
	                Log.e(TAG,"ERROR IS FacebookServiceException");
					// A service error whose text contains facebookErrorCode: 4201 is reported as a
					// cancellation instead of an error.
					if (error.toString().indexOf("facebookErrorCode: 4201") > -1) {
						_context.dispatchEvent(FacebookAPIEvent.DIALOG_CANCELLED, null, "User *probably* cancelled the dialog. Facebook SDK is stupid.", _callback);
					}
					else {
						_context.dispatchEvent(FacebookAPIEvent.DIALOG_ERROR, null, error.toString(), _callback);
					}
	            } else if (error instanceof FacebookOperationCanceledException) {
	                Log.e(TAG, "Dispatching facebook dialog cancelled from onComplete");
	                _context.dispatchEvent(FacebookAPIEvent.DIALOG_CANCELLED, null, "User cancelled", _callback);
	              }
	              else {
	                Log.e( TAG, "Dispatching facebook dialog error from onComplete:: " + error.toString());
						_context.dispatchEvent(FacebookAPIEvent.DIALOG_ERROR, null, error.toString(), _callback);
	              }
				finish();
	        	
	        } else {
        		// result stays null unless feed returns post_id or apprequests returns request. A
        		// null result is reported as a cancellation, so a feed dialog closed without
        		// posting yields DIALOG_CANCELLED.
        		String result = null;
		        if (_method.equalsIgnoreCase("feed")) {
			        final String postId = values.getString("post_id");
			        if (postId != null) {
				        result = "{ \"postId\": \"" + postId + "\" }";
			        } 
				} else if (_method.equalsIgnoreCase("apprequests")) {
					if (values.getString("request") != null) {
			            // The whole bundle is encoded, not only the request value. For example, a
			            // bundle holding only request=42 gives { "request": "request=42" }.
			            result = "{ \"request\": \"" + processBundleForParams(values) + "\" }";
			        }
				}
		        if (result == null)
		        {
		        	_context.dispatchEvent(FacebookAPIEvent.DIALOG_CANCELLED, null, "User cancelled", _callback);
		        } else {
		        	_context.dispatchEvent(FacebookAPIEvent.DIALOG_COMPLETED, result, null, _callback);
		        }
		        finish();
	        } 
		}
    }
	
	/**
	 * Only logs. UiLifecycleHelper needs a status callback, and the dialog outcome itself is
	 * handled in onActivityResult.
	 */
	private class UIDialogStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            Log.d(TAG, "UI Dialog callback!");
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The context is read from a static field; if it is absent the activity closes at once
		// without dispatching anything.
		_context = (FacebookAPIContext) FacebookAPIExtension.context;
		if (_context == null)
		{
			finish();
		}
		else
		{
			_dialogMethod = _context.getPreferredDialogType();
			Bundle extras = getIntent().getExtras();
			// The extras and the params bundle must be present, because params.getString is called
			// on them directly.
			_method = extras.getString(extrasId + ".method");
			Bundle params = extras.getBundle(extrasId + ".params");
			_callback = extras.getString(extrasId + ".callback");
			String dialogMethod = extras.getString(extrasId + ".dialogMethod");
			// friends is a comma-separated id list; "1,2" becomes [1, 2], and if it is absent the
			// list is empty.
			List<String> friendList = Arrays.asList(new String[0]);
			if (params.getString("friends") != null) {
				friendList = Arrays.asList(params.getString("friends").split(","));
			}
			
			Boolean startEasyWay = _dialogMethod.equalsIgnoreCase(DIALOG_TYPE_WEB);
			// The context preference is the default, and a non-empty dialogMethod extra replaces
			// it. Only useOsIntegrated decides the branch below, so any type other than native or
			// osIntegrated takes the web path.
			Boolean useOsIntegrated = _dialogMethod.equalsIgnoreCase(DIALOG_TYPE_NATIVE) || _dialogMethod.equalsIgnoreCase(DIALOG_TYPE_OS_INTEGRATED);
			if (dialogMethod != null && dialogMethod.length() > 0) {
				startEasyWay = dialogMethod.equalsIgnoreCase(DIALOG_TYPE_WEB);
				useOsIntegrated = dialogMethod.equalsIgnoreCase(DIALOG_TYPE_NATIVE) || dialogMethod.equalsIgnoreCase(DIALOG_TYPE_OS_INTEGRATED);
			}
	    	Log.i(TAG, "Dialog activity requested, current request type: " + _method);
	    	
			// Falls back to the web path when native cannot serve the request: apprequests always,
			// opengraph when the OG action dialog cannot be presented, and any other method when
			// the share dialog cannot be presented.
			if (useOsIntegrated)
			{
				if (_method.equalsIgnoreCase("apprequests"))
				{
					useOsIntegrated = false;
					startEasyWay = true;
				}
				else if (_method.equalsIgnoreCase("opengraph"))
				{
					if (!FacebookDialog.canPresentOpenGraphActionDialog(_context.getActivity().getApplicationContext(),
							FacebookDialog.OpenGraphActionDialogFeature.OG_ACTION_DIALOG)) {
						
						useOsIntegrated = false;
						startEasyWay = true;
					}
				}
				else
				{
					if (!FacebookDialog.canPresentShareDialog(_context.getActivity().getApplicationContext(),
							FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
	
						useOsIntegrated = false;
						startEasyWay = true;
					}
				}
			}

			if (useOsIntegrated)
			{
				Log.i(TAG, "Dialog activity using native app UI");
				
				// The helper is created and given onCreate before presenting, so the pending call
				// it tracks can be resolved in onActivityResult.
				_uiDialogCallback = new UIDialogStatusCallback();
				_uiHelper = new UiLifecycleHelper(this, _uiDialogCallback);
				_uiHelper.onCreate(savedInstanceState);
				// Only feed and opengraph build a native dialog. Another method that passed the
				// share-dialog check, such as "foo", leaves _shareDialog null and ends in the
				// error below.
				if (_method.equalsIgnoreCase("feed"))
				{
					_shareDialog = new FacebookDialog.ShareDialogBuilder(FacebookAPIDialogActivity.this)
			    			.setLink(params.getString("link"))
			    			.setCaption(params.getString("caption"))
			    			.setName(params.getString("name"))
			    			.setDescription(params.getString("description"))
			    			.setPicture(params.getString("picture"))
			    			.setRef(params.getString("ref"))
			    			.setFriends(friendList)
			    			.build();
				}
				else if (_method.equalsIgnoreCase("opengraph"))
				{
			    	
			    	String namespace = params.getString("namespace");
			    	String objectName = params.getString("object");
			    	String actionName = params.getString("action");
			    	// For example, namespace "myapp" with object "dish" gives the type
			    	// "myapp:dish", and action "eat" later gives "myapp:eat".
			    	String type = namespace + ":" + objectName;
			    	// Bundle.getBoolean yields false when the key is missing.
			    	Boolean isUserGeneratedImage = params.getBoolean("isUserGeneratedImage");
			    	OpenGraphObject object = OpenGraphObject.Factory.createForPost(type);
		            
		            object.setProperty("title",       params.getString("title"));
		            object.setProperty("image",       params.getString("imageUrl"));
		            object.setProperty("url",         params.getString("link"));
		            object.setProperty("description", params.getString("description"));
					
		            List<Bitmap> images = null;
		            // The optional image arrives as a separate Parcelable extra rather than inside
		            // params, and it is attached to the object only when present.
		            Bitmap bitmap = getIntent().getParcelableExtra(extrasId + ".imageData");
					if(bitmap != null) {
		       			images = new ArrayList<Bitmap>();
		       			images.add(bitmap);
		       		}
		            
		            OpenGraphAction action = GraphObject.Factory.create(OpenGraphAction.class);
		            // The object is stored under the property named objectName, the same name
		            // passed to the builder as the preview property.
		            action.setProperty(objectName, object);
		            
		            if (params.getString("userMessage") != null && !params.getString("userMessage").isEmpty()) {
		            	action.setMessage(params.getString("userMessage"));
		            }
		            if (params.getString("friends") != null && !params.getString("friends").isEmpty()) {
		            	String friendsList = params.getString("friends");
		            	// Each id becomes a GraphUser tag with only its id set; "5,9" gives two
		            	// tags.
		            	String[] friendIds = friendsList.split(",");
		            	List<GraphUser> tagList = new ArrayList<GraphUser>();
		            	for (int i=0; i<friendIds.length; i++) {
		            		GraphUser tag = GraphObject.Factory.create(GraphUser.class);
		            		tag.setId(friendIds[i]);
		            		tagList.add(tag);
		            	}
		            	action.setTags(tagList);
		            }
		            if (params.getString("placeId") != null && !params.getString("placeId").isEmpty()) {
		            	GraphPlace place = GraphObject.Factory.create(GraphPlace.class);
		            	place.setId(params.getString("placeId"));
		            	action.setPlace(place);
		            }
		            
		            
		            
		            if (images != null) {
		            	_shareDialog = new FacebookDialog.OpenGraphActionDialogBuilder(FacebookAPIDialogActivity.this, action, namespace + ":" + actionName, objectName)
			            		.setImageAttachmentsForObject(objectName, images, isUserGeneratedImage).build();
		            }
		            else {
		            	_shareDialog = new FacebookDialog.OpenGraphActionDialogBuilder(FacebookAPIDialogActivity.this, action, namespace + ":" + actionName, objectName)
			            		.build();
		            }
		            
				}
				if (_shareDialog != null)
				{
					// present() returns the pending call, and tracking it lets the helper match
					// the returned result in onActivityResult.
					_uiHelper.trackPendingDialogCall(_shareDialog.present());
				}
			}
			else
			{
				Log.i(TAG, "Dialog activity using web UI");
				// Android requires window features to be requested before setContentView adds
				// content.
				this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
				setContentView(R.layout.com_facebook_login_activity_layout);
				if (_method.equalsIgnoreCase("feed"))
				{
					// Both web builders use the session from the shared extension context and pass
					// params through as dialog parameters; this listener receives the result.
					_webDialog = new WebDialog
						.FeedDialogBuilder(this,
								((FacebookAPIContext)FacebookAPIExtension.context).getSession(),
								params)
					.setOnCompleteListener(this)
					.build();
					_webDialog.show();
				}
				else if (_method.equalsIgnoreCase("apprequests"))
				{
					_webDialog = new WebDialog
						.RequestsDialogBuilder(this,
								((FacebookAPIContext)FacebookAPIExtension.context).getSession(),
								params)
					.setOnCompleteListener(this)
					.build();
				}
				
				// Shows whichever web dialog was built; a method other than feed or apprequests
				// builds none and reaches the error below.
				if (_webDialog != null)
				{
					_webDialog.show();
				}
			}
			// A method with no dialog of its kind on this path ends at once with an error.
			if (_shareDialog == null && _webDialog == null)
			{
				_context.dispatchEvent(FacebookAPIEvent.DIALOG_ERROR, null, "No dialog for method " + _method, _callback);
				finish();
			}

		}
	}
	
	@Override
    public void onDestroy()
	{
        super.onDestroy();
        // Forwarding happens only on the native path, where the helper tracks the pending dialog
        // call across the activity lifecycle.
        if (_uiHelper != null)
        {
        	_uiHelper.onDestroy();
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        if (_uiHelper != null)
        {
        	_uiHelper.onPause();
        }
    }
	
	@Override
    protected void onResume()
	{
		super.onResume();
		if (_uiHelper != null)
		{
			_uiHelper.onResume();
		}
	    
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (_uiHelper != null)
		{
			_uiHelper.onSaveInstanceState(outState);
		}
	}
	
	    /**
	     * Joins every bundle entry as key=value separated by "&", in keySet order. Values are
	     * URL-encoded as UTF-8 and keys are not, so {a: "x y", b: "1"} may give "a=x+y&b=1".
	     */
	    protected String processBundleForParams(Bundle bundle) {
	        StringBuilder sb = new StringBuilder();
	        String[] keyArray = bundle.keySet().toArray(new String[0]);
	        for (int i=0; i<keyArray.length; i++)
	        {
	            String key = keyArray[i];
	            if(i > 0)
	            {
	                sb.append("&");
	            }
	            try {
	                sb.append(key);
	                sb.append("=");
	                sb.append(URLEncoder.encode(bundle.get(key).toString(), "utf-8"));
	            } catch (UnsupportedEncodingException e) {
	                e.printStackTrace();
	            }
	        }
	        return sb.toString();
	    }


}
