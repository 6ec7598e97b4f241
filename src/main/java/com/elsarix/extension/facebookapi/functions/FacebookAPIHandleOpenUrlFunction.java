/*
 * Handles a URL the app was opened with. It cuts off the query to get the target URL, reads
 * request_ids and ref from the query text, and dispatches events on the shared extension context.
 * A ref of notif, in any case, sends APP_REQUESTS_FOUND with the ids before APP_INVOKED. The
 * result is true, or null if any step throws.
 */
package com.elsarix.extension.facebookapi.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.facebookapi.FacebookAPIContext;
import com.elsarix.extension.facebookapi.FacebookAPIExtension;
import com.elsarix.extension.facebookapi.events.FacebookAPIEvent;
import com.elsarix.extension.facebookapi.util.FREUtils;

public class FacebookAPIHandleOpenUrlFunction implements FREFunction 
{
    public static final String TAG = FacebookAPIExtension.ID + "::" + FacebookAPIHandleOpenUrlFunction.class.getSimpleName();


    @Override
    public FREObject call( FREContext context, FREObject[] args ) 
    {
        try 
        {
            String callbackFunction = FREUtils.FREObjectToString    ( args[0] );
            String url              = FREUtils.FREObjectToString    ( args[1] );
            String sourceApplication= FREUtils.FREObjectToString    ( args[2] );


            Log.d(TAG, "URL: "+url);
            int querystart = url.indexOf("?");
            String targetUrl = (querystart==-1) ? url : url.substring(0, querystart);
            
            // The key includes the "?", so ids are found only when request_ids is the first query
            // parameter. Otherwise this is the empty string.
            String request_ids = this.findValueForKey( "?request_ids=", url);
            
            String ref = this.findValueForKey( "ref=", url);
            if (ref.equalsIgnoreCase("notif"))
                ((FacebookAPIContext)FacebookAPIExtension.context).dispatchEvent(FacebookAPIEvent.APP_REQUESTS_FOUND, request_ids, null, null);

            String eventJSON = "{ \"targetUrl\": \"" + escapeJSON( targetUrl ) + "\", \"sourceApplication\": \"" + escapeJSON( sourceApplication ) +"\"} ";
            ((FacebookAPIContext)FacebookAPIExtension.context).dispatchEvent(FacebookAPIEvent.APP_INVOKED, eventJSON, null, null);
            
            return FREObject.newObject( true );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    // Escapes backslashes and quotes so the value stays inside its JSON string
    private static String escapeJSON( String value )
    {
        if (value == null) return null;
        return value.replace( "\\", "\\\\" ).replace( "\"", "\\\"" );
    }

    /**
     * Returns the text from just after the first match of key up to the next "&", or "" if key is
     * absent. For the URL above, "?request_ids=" is at 9, so start is 22, the "&" is at 27, and
     * the result is "12,34".
     */
    private String findValueForKey( String key, String url)
    {
        String s = "";
        if( url.indexOf( key ) != -1 )
        {
            int start = url.indexOf( key ) + key.length();
            int end = url.indexOf( "&", start );
            
            if( end > -1 )
            {
                s = url.substring( start, end );
            }
            else
            {
                s = url.substring( start );
            }
        }
        return s;
    }

}
