/*
 * Runs the Facebook login or extra-permission flow in its own activity and turns the outcome into
 * events on the shared extension context. onCreate reads permissions, a read-only flag and a
 * reauthorise flag from the intent extras. It then requests new permissions, opens the session, or
 * finishes at once when the session is already open. State changes reach SessionStatusCallback,
 * which is registered in onStart and removed in onStop. That callback, the back key and thrown
 * errors all end in finishLogin, which dispatches a result and closes the activity.
 */
package com.elsarix.extension.facebookapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.elsarix.extension.facebookapi.events.FacebookAPIEvent;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FacebookAPILoginActivity extends Activity
{
	public static final String TAG = FacebookAPIExtension.ID + "::" + FacebookAPILoginActivity.class.getSimpleName();

	public static String extrasId = "com.elsarix.extension.social.SocialFacebookLoginActivity";

	private FacebookAPIContext		_context = null;
	private List<String>			_permissions = null;
	private boolean					_reauthorise = false;

	private Session.StatusCallback _statusCallback;
	private Handler _delayHandler;
	
	
	
	/**
	 * Ends the activity once there is an outcome: any change while reauthorising, an opened
	 * session, or an error. Other states, such as a session still opening, leave the activity
	 * waiting for the next change.
	 */
	private class SessionStatusCallback implements Session.StatusCallback
	{
		@Override
		public void call(Session session, SessionState state, Exception exception)
		{
			if (_reauthorise || session.isOpened() || exception != null)
			{
				finishLogin(exception);
			}
		}
	}

	
	private void finishLogin()
	{
		finishLogin(null);
	}
	
	
	/**
	 * Picks one event from the reauthorise flag, the session state and the kind of error, then
	 * always finishes the activity. In the open path, a session that is not opened with no error
	 * sends no event at all.
	 */
	private void finishLogin(Exception e)
	{
		if (e != null)
		{
			e.printStackTrace();
		}
		
		if (_context == null)
		{
			Log.d(TAG, "finishLogin : Extension context is null!");
			finish();
			return;
		}
		
		
		Session session = _context.getSession();
		// Back presses arrive as FacebookOperationCanceledException, so they count as cancels
		// rather than errors.
		Boolean isCancelled = (e instanceof FacebookOperationCanceledException);
		
		if (_reauthorise)
		{
			// Success is judged by the permissions the session now holds, so a full grant counts
			// as completed even when an error was passed in.
			if (session.getPermissions().containsAll(_permissions))
			{
				_context.dispatchEvent(FacebookAPIEvent.REQUEST_PERMISSIONS_COMPLETED, "Permissions granted");
			}
			else
			{
				if(e != null && !isCancelled)
				{
					_context.dispatchEvent(FacebookAPIEvent.REQUEST_PERMISSIONS_ERROR, null, e.getMessage(), null);
				} 
				else
				{
					_context.dispatchEvent(FacebookAPIEvent.REQUEST_PERMISSIONS_CANCELLED, null, "User cancelled", null);
				}
					
			}
		}
		else 
		{
			if(session.isOpened())
			{
				// Because the last argument is true, the thread replaces this path with "me" and
				// dispatches SESSION_OPENED itself once the user is fetched.
				new FacebookAPIRequestThread(((FacebookAPIContext) FacebookAPIExtension.context), "me?fields=id,email,first_name,last_name", null,"GET",null,true).start();
			}
			else 
			{
				if(isCancelled)
				{
					_context.closeSession(false);
					_context.dispatchEvent(FacebookAPIEvent.SESSION_OPEN_CANCELLED, null, "User cancelled", null);
				} 
				else 
				{
					if(e != null)
					{
						_context.dispatchEvent(FacebookAPIEvent.SESSION_OPEN_ERROR, null, e.getMessage(), null);
					}
				}
			}
		}
		
		finish();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (_context != null)
		{						
			// Passes the login dialog's result back to the session so it can change state and fire
			// the status callback.
			_context.getSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}
	
	
	@Override 
	public void onBackPressed()
	{
		finishLogin(new FacebookOperationCanceledException());
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		_context = (FacebookAPIContext)FacebookAPIExtension.context; 
		
		if (_context == null)
			finish();
		else
		{
			requestWindowFeature(Window.FEATURE_LEFT_ICON);
			setContentView(R.layout.com_facebook_login_activity_layout);
			
			// get the parameters from the context
			Bundle extras = getIntent().getExtras();
			_permissions = new ArrayList(	Arrays.asList( extras.getStringArray( extrasId + ".permissions" ) ) );
			boolean readOnly = extras.getBoolean( extrasId + ".readOnly" );
			_reauthorise = extras.getBoolean( extrasId + ".reauthorise" );
			
			Session session = _context.getSession();
			_statusCallback = new SessionStatusCallback();
			
			// Permissions are requested only when some are missing. When all are already held,
			// control falls through to the open checks below.
			if (_reauthorise && !session.getPermissions().containsAll(_permissions))
			{
				// Request new permissions
				Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(this, _permissions);
				request.setCallback( _statusCallback );
				
				try
				{
					if (readOnly)
					{
						session.requestNewReadPermissions( request );
					}
					else
					{
						session.requestNewPublishPermissions( request );
					}
				}
				catch (Exception e)
				{
					finishLogin( e );
				}
			}
			else if (!session.isOpened())
			{
				Session.OpenRequest request = new Session.OpenRequest(this)
					.setPermissions(_permissions)
					.setCallback( _statusCallback );
				
				if ( session.getState().equals( SessionState.CREATED )
					|| session.getState().equals( SessionState.CREATED_TOKEN_LOADED ) )
				{
					// do nothing 
				}
				else 
				{
					// Any other state is closed with the token cleared, and a new session is
					// opened in its place.
					_context.closeSession(true);
					session = _context.getSession();
				}
				
				// When the context reports Stage3D, no open call is made here, so the activity
				// waits for a state change instead.
				if (!_context.isStage3D()) {
					try
					{
						if (readOnly)
						{
								session.openForRead( request );
						}
						else
						{
								session.openForPublish( request );
						}
					}
					catch (Exception e)
					{
						finishLogin( e );
					}
				}
				
			}
			else
			{
				// already logged in!
				finishLogin();
			}
		}		
	}

	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean handled;
		
		// The back key is routed to onBackPressed, so releasing it cancels the login the same way
		// a back press does; other keys keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			onBackPressed();
			handled = true;
		}
		else
		{
			handled = super.onKeyUp(keyCode, event); 
		}
		
		return handled;
	}
	
	
	@Override
	public void onStart()
	{
		super.onStart();
		if (_context != null)
		{
			// onCreate sets _statusCallback before onStart runs, so the callback added here is the
			// same one each request was given.
			_context.getSession().addCallback(_statusCallback);
		}
	}
	
	
	@Override
	public void onStop()
	{
		super.onStop();
		if (_context != null)
		{
			_context.getSession().removeCallback(_statusCallback);
		}
	}

}
