/*
 * Opens the dialog activity for an Open Graph story with an image. Parameters from parallel key
 * and value arrays, a callback name and a Bitmap converted from the fourth argument go into an
 * Intent, with the method fixed to "opengraph". Returns true once startActivity returns, or null
 * if a conversion or the launch throws.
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

public class FacebookAPIOpenGraphStoryDialogWithImageFunction implements FREFunction 
{
    public static final String TAG = FacebookAPIExtension.ID + "::" + FacebookAPIOpenGraphStoryDialogWithImageFunction.class.getSimpleName();


    @Override
    public FREObject call( FREContext context, FREObject[] args ) 
    {
        FREObject   result = null;

        try 
        {
            Bundle params           = FREUtils.FREKeyValueArraysToBundle    ( (FREArray)args[0], (FREArray)args[1] );
            String callback         = FREUtils.FREObjectToString            ( args[2] );
            // The image is the last argument here, args[3], where the general image dialog takes
            // it from args[5].
            Bitmap imageBitmap      = FREUtils.FREBitmapDataObjectToBitmap  ( args[3] );

            Intent intent = new Intent( FacebookAPIExtension.context.getActivity().getApplicationContext(), 
                                            FacebookAPIDialogActivity.class );
            
            intent.putExtra( FacebookAPIDialogActivity.extrasId + ".params", params );
            intent.putExtra( FacebookAPIDialogActivity.extrasId + ".callback", callback );
            intent.putExtra( FacebookAPIDialogActivity.extrasId + ".imageData", imageBitmap );
            // The method is always "opengraph", and no ".dialogMethod" extra is set, as in the
            // version without an image.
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
