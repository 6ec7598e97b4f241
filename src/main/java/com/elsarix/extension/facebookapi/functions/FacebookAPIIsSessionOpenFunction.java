/*
 * Returns whether the session held by the shared extension context is open, as a Boolean. If
 * reaching the context or session throws, the stack trace is printed and null is returned, not
 * false.
 */
package com.elsarix.extension.facebookapi.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.facebookapi.FacebookAPIContext;
import com.elsarix.extension.facebookapi.FacebookAPIExtension;

public class FacebookAPIIsSessionOpenFunction implements FREFunction 
{
    public static final String TAG = FacebookAPIExtension.ID + "::" + FacebookAPIIsSessionOpenFunction.class.getSimpleName();


    @Override
    public FREObject call( FREContext context, FREObject[] args ) 
    {
        FREObject   result = null;

        try 
        {
            boolean isOpen = ((FacebookAPIContext)FacebookAPIExtension.context).getSession().isOpened();
            result = FREObject.newObject( isOpen );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

}
