/*
 * Opens the extension's dialog activity. It packs a method name, a parameter bundle built from
 * parallel key and value arrays, a callback name and a dialog method into an Intent, then starts
 * it from the shared context's activity. The true result means only that startActivity returned,
 * not that the dialog finished. Any exception gives null and no activity.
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

public class FacebookAPIOpenDialogFunction implements FREFunction 
{
    public static final String TAG = FacebookAPIExtension.ID + "::" + FacebookAPIOpenDialogFunction.class.getSimpleName();


    @Override
    public FREObject call( FREContext context, FREObject[] args ) 
    {
        FREObject   result = null;

        try 
        {
            String method           = FREUtils.FREObjectToString    ( args[0] );
            Bundle params           = FREUtils.FREKeyValueArraysToBundle( (FREArray)args[1], (FREArray)args[2] );
            String callback         = FREUtils.FREObjectToString    ( args[3] );
            String dialogMethod     = FREUtils.FREObjectToString    ( args[4] );

            Intent intent = new Intent( FacebookAPIExtension.context.getActivity().getApplicationContext(), 
                                            FacebookAPIDialogActivity.class );
            // Each extra key is extrasId followed by a suffix such as ".method". The other dialog
            // functions here use the same keys, so a suffix changed in one place no longer matches
            // the rest.
            intent.putExtra( FacebookAPIDialogActivity.extrasId + ".method", method );
            intent.putExtra( FacebookAPIDialogActivity.extrasId + ".params", params );
            intent.putExtra( FacebookAPIDialogActivity.extrasId + ".callback", callback );
            intent.putExtra( FacebookAPIDialogActivity.extrasId + ".dialogMethod", dialogMethod );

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
