/*
 * Stores the app ID on the shared extension context and gets that context's session. If the
 * session was created with a cached token, it becomes the active session, is opened for reading,
 * and a background GET for the user's id, email and names starts once it is open. In any other
 * state the session is left alone and true is still returned. Null comes back only if an exception
 * escapes the outer block.
 */
package com.elsarix.extension.facebookapi.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.facebookapi.FacebookAPIContext;
import com.elsarix.extension.facebookapi.FacebookAPIExtension;
import com.elsarix.extension.facebookapi.FacebookAPIRequestThread;
import com.elsarix.extension.facebookapi.util.FREUtils;
import com.facebook.Session;
import com.facebook.SessionState;

public class FacebookAPIInitialiseFunction implements FREFunction
{
    public static final String TAG = FacebookAPIExtension.ID + "::" + FacebookAPIInitialiseFunction.class.getSimpleName();

    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        Log.d(TAG, "Called initialise");
        FREObject   result       = null;
        try
        {
            String appID      = FREUtils.FREObjectToString    ( args[0] );
            Log.d(TAG, "Initialising Facebook with app ID: " + appID);

            ((FacebookAPIContext)(FacebookAPIExtension.context)).setApplicationID(appID);

            Session session = ((FacebookAPIContext)(FacebookAPIExtension.context)).getSession();
            Log.d(TAG, "Got session for app ID: " + session.getApplicationId());
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED))
            {
                Session.setActiveSession(session);

                try
                {
                    // An UnsupportedOperationException from opening is caught below, so the call
                    // still returns true. The request thread starts only if the session is
                    // actually open.
                    session.openForRead(null);
                    if (session.isOpened())
                    {
                        FacebookAPIRequestThread thread = new FacebookAPIRequestThread((FacebookAPIContext)(FacebookAPIExtension.context),
                                "me?fields=id,email,first_name,last_name", null, "GET", null, true);
                        thread.start();
                    }
                }
                catch (UnsupportedOperationException e)
                {
                    if (e != null) e.toString();
                }
            }

            result = FREObject.newObject( true );
        }
        catch (Exception e)
        {
            Log.d(TAG, "ERROR in initialise method");
        }

        return result;
    }
}
