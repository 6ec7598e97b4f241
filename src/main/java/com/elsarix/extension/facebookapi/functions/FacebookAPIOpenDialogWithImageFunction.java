/*
 * Works like the plain dialog opener and takes the same first five arguments. It also converts a
 * sixth argument, an image, to a Bitmap and sends it as the ".imageData" extra. The dialog
 * activity is started from the shared context's activity. The result is true once startActivity
 * returns, or null if any step throws.
 */
package com.elsarix.extension.facebookapi.functions;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.facebookapi.FacebookAPIDialogActivity;
import com.elsarix.extension.facebookapi.FacebookAPIExtension;
import com.elsarix.extension.facebookapi.util.FREUtils;

public class FacebookAPIOpenDialogWithImageFunction implements FREFunction 
{
    public static final String TAG = FacebookAPIExtension.ID + "::" + FacebookAPIOpenDialogWithImageFunction.class.getSimpleName();


    @Override
    public FREObject call( FREContext context, FREObject[] args ) 
    {
        FREObject   result = null;

        try 
        {
            String method           = FREUtils.FREObjectToString                ( args[0] );
            Bundle params           = FREUtils.FREKeyValueArraysToBundle        ( (FREArray)args[1], (FREArray)args[2] );
            String callback         = FREUtils.FREObjectToString                ( args[3] );
            String dialogMethod     = FREUtils.FREObjectToString                ( args[4] );
            // The image is converted before the Intent is built. If the conversion throws, no
            // activity is started and the call returns null.
            Bitmap imageBitmap      = FREUtils.FREBitmapDataObjectToBitmap      ( args[5] );

            Intent intent = new Intent( FacebookAPIExtension.context.getActivity().getApplicationContext(), 
            									FacebookAPIDialogActivity.class );
            
            // These four extras use the same keys as the plain dialog function, so ".imageData" is
            // the only extra the receiving side can see in addition.
            intent.putExtra( FacebookAPIDialogActivity.extrasId + ".method", method );
            intent.putExtra( FacebookAPIDialogActivity.extrasId + ".params", params );
            intent.putExtra( FacebookAPIDialogActivity.extrasId + ".callback", callback );
            intent.putExtra( FacebookAPIDialogActivity.extrasId + ".dialogMethod", dialogMethod );
            // The Bitmap goes inside the Intent as a Parcelable extra.
            intent.putExtra( FacebookAPIDialogActivity.extrasId + ".imageData", imageBitmap );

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
