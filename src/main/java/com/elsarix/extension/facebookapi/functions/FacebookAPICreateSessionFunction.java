/*
 * Starts login from the runtime by launching FacebookAPILoginActivity with the requested
 * permissions and a read-only flag. The call returns true as soon as the activity is started. The
 * outcome arrives later as session events dispatched by that activity and by the request thread it
 * starts.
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

public class FacebookAPICreateSessionFunction implements FREFunction
{
	public static final String TAG = FacebookAPIExtension.ID + "::" + FacebookAPICreateSessionFunction.class.getSimpleName();
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
    {
		FREObject result = null;
		
        try
		{
        	Log.d(TAG, "Creating session...");
        	
            List<String> permissions = FREUtils.FREArrayToStringList((FREArray) args[0]);
            Boolean readOnly = FREUtils.FREObjectToBool(args[1]);
            
            
            // START Facebook Login permissions activity. 
            // Login function will continue on.
            Intent fbIntent = new Intent(FacebookAPIExtension.context.getActivity().getApplicationContext(), FacebookAPILoginActivity.class);
            
            // These keys must match the ones FacebookAPILoginActivity.onCreate reads. Reauthorise
            // is false, so the activity opens a session rather than asking for new permissions.
            fbIntent.putExtra(FacebookAPILoginActivity.extrasId + ".permissions", permissions.toArray(new String[permissions.size()]) );
            fbIntent.putExtra(FacebookAPILoginActivity.extrasId + ".readOnly", readOnly);
            fbIntent.putExtra(FacebookAPILoginActivity.extrasId + ".reauthorise", false);
            
            FacebookAPIExtension.context.getActivity().startActivity(fbIntent);
            
            
            
			result = FREObject.newObject(true);
		}
		catch (Exception e)
		{
        	// Failures are only logged and the call returns null, so no session event follows.
        	Log.d(TAG, "ERROR in initialise method");
		}
		return result;
	}

}
