/*
 * Logs a named app event through the shared context's event logger. It can add a numeric value to
 * sum and a parameter bundle built from parallel key and value arrays. Returns true after logging,
 * or null if reading the arguments or logging throws.
 */
package com.elsarix.extension.facebookapi.functions;

import android.os.Bundle;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.facebookapi.FacebookAPIContext;
import com.elsarix.extension.facebookapi.FacebookAPIExtension;
import com.elsarix.extension.facebookapi.util.FREUtils;

public class FacebookAPILogEventFunction implements FREFunction 
{
    public static final String TAG = FacebookAPIExtension.ID + "::" + FacebookAPILogEventFunction.class.getSimpleName();


    @Override
    public FREObject call( FREContext context, FREObject[] args ) 
    {
        FacebookAPIContext thisContext = (FacebookAPIContext) FacebookAPIExtension.context; 
        try 
        {
            String eventName    = args[0].getAsString();
            double valueToSum   = args[1].getAsDouble();
            Bundle parameters   = FREUtils.FREKeyValueArraysToBundleOfStringOrDouble( (FREArray)args[2], (FREArray)args[3] );

            boolean hasParameters = (parameters.size() != 0);
            // A value of exactly 0.0 counts as no value, so a real sum of zero is logged without a
            // value.
            boolean hasValueToSum = (valueToSum != 0.0);

            // The two flags pick one of four logEvent overloads. For example, 4.5 with an empty
            // bundle calls logEvent(eventName, 4.5), and 0.0 with an empty bundle calls
            // logEvent(eventName).
            if( hasParameters && hasValueToSum )
            {
                thisContext.getEventLogger().logEvent(eventName, valueToSum, parameters);
            }
            else if( !hasParameters && hasValueToSum )
            {
                thisContext.getEventLogger().logEvent(eventName, valueToSum);
            }
            else if( !hasValueToSum && hasParameters )
            {
                thisContext.getEventLogger().logEvent(eventName, parameters);
            }
            else
            {
                thisContext.getEventLogger().logEvent(eventName);
            }
            
            return FREObject.newObject( true );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

}
