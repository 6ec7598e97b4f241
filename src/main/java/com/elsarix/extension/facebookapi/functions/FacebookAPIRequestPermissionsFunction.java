/*
 * Asks for additional Facebook permissions by starting the extension's login activity with the
 * requested permissions, whether they are read or publish permissions, and a reauthorise flag. It
 * returns true once the activity has been started; the result of the permission request does not
 * come back through this call.
 */
package com.elsarix.extension.facebookapi.functions;

import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.facebookapi.FacebookAPIExtension;
import com.elsarix.extension.facebookapi.FacebookAPILoginActivity;
import com.elsarix.extension.facebookapi.util.FREUtils;

import java.util.List;

public class FacebookAPIRequestPermissionsFunction implements FREFunction 
{
	
    public static final String TAG = FacebookAPIExtension.ID + "::" + FacebookAPIRequestPermissionsFunction.class.getSimpleName();
    
    
	@Override
	public FREObject call( FREContext context, FREObject[] args ) 
	{
		Log.d( TAG, "Requesting new permissions..." );
		
		FREObject returnValue = null;
		
		try
		{
			List<String> permissions = FREUtils.FREArrayToStringList( (FREArray) args[0] );
			// The second argument selects read permissions when true and publish permissions when
			// false.
			Boolean isReadPermissions = FREUtils.FREObjectToBool( args[1] );
			
        	// The intent is built from the application context but started from the current
        	// Activity; each extra key is prefixed with the activity's extrasId.
        	Intent intent = new Intent( FacebookAPIExtension.context.getActivity().getApplicationContext(), FacebookAPILoginActivity.class );
        	intent.putExtra( FacebookAPILoginActivity.extrasId+".permissions", permissions.toArray( new String[ permissions.size() ] ) );
        	intent.putExtra( FacebookAPILoginActivity.extrasId+".readOnly", isReadPermissions );
        	// Reauthorise is always set here, which separates this request from a first login.
        	intent.putExtra( FacebookAPILoginActivity.extrasId+".reauthorise", true );
			FacebookAPIExtension.context.getActivity().startActivity( intent );
        				
			//	Success
			returnValue = FREObject.newObject( true );
		}
		catch ( Exception e )
		{
			e.printStackTrace();	
		}
		
		return returnValue;
	}

}
