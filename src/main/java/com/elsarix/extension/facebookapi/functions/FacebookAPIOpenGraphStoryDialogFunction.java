/*
 * Opens the dialog activity for an Open Graph story. A parameter bundle from parallel key and
 * value arrays and a callback name go into an Intent, and the method is fixed to "opengraph". No
 * ".dialogMethod" extra is set. Returns true once the activity is started, or null on any
 * exception.
 */
package com.elsarix.extension.facebookapi.functions;

import android.content.Intent;
import android.os.Bundle;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.facebookapi.FacebookAPIDialogActivity;
import com.elsarix.extension.facebookapi.FacebookAPIExtension;
import com.elsarix.extension.facebookapi.util.FREUtils;

public class FacebookAPIOpenGraphStoryDialogFunction implements FREFunction 
{
    public static final String TAG = FacebookAPIExtension.ID + "::" + FacebookAPIOpenGraphStoryDialogFunction.class.getSimpleName();


    @Override
    public FREObject call( FREContext context, FREObject[] args ) 
    {
        FREObject   result = null;

        try 
        {
            // The arguments sit one place lower than in the general dialog function: keys and
            // values are args[0] and args[1], and the callback is args[2].
            Bundle params           = FREUtils.FREKeyValueArraysToBundle    ( (FREArray)args[0], (FREArray)args[1] );
            String callback         = FREUtils.FREObjectToString            ( args[2] );

            Intent intent = new Intent( FacebookAPIExtension.context.getActivity().getApplicationContext(), 
                                            FacebookAPIDialogActivity.class );
            intent.putExtra( FacebookAPIDialogActivity.extrasId + ".params", params );
            intent.putExtra( FacebookAPIDialogActivity.extrasId + ".callback", callback );
            intent.putExtra( FacebookAPIDialogActivity.extrasId + ".method", "opengraph" );

            FacebookAPIExtension.context.getActivity().startActivity( intent );
            result = FREObject.newObject( true );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

}
