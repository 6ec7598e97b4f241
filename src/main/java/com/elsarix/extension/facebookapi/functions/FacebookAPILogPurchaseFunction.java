/*
 * Logs a purchase through the shared context's event logger. The inputs are an amount, an ISO 4217
 * currency code, and a parameter bundle built from parallel key and value arrays. Returns true
 * afterward, or null if anything throws.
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

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookAPILogPurchaseFunction implements FREFunction 
{
    public static final String TAG = FacebookAPIExtension.ID + "::" + FacebookAPILogPurchaseFunction.class.getSimpleName();


    @Override
    public FREObject call( FREContext context, FREObject[] args ) 
    {
        FacebookAPIContext thisContext = (FacebookAPIContext) FacebookAPIExtension.context; 
        try 
        {
            double purchaseAmount   = args[0].getAsDouble();
            String currencyCode     = args[1].getAsString();
            Bundle parameters       = FREUtils.FREKeyValueArraysToBundleOfStringOrDouble( (FREArray)args[2], (FREArray)args[3] );
        
            BigDecimal priceAsBigDecimal = new BigDecimal( purchaseAmount );
            // Currency.getInstance throws for a null code or one it does not know, such as "XYZ".
            // That goes to the catch, so nothing is logged and the call returns null.
            Currency currency            = Currency.getInstance( currencyCode );
            boolean hasParameters        = (parameters.size() != 0);
            // An empty bundle selects the overload without parameters, so the logger never gets an
            // empty parameter set.
            if( hasParameters )
            {
                thisContext.getEventLogger().logPurchase(priceAsBigDecimal, currency, parameters);
            }
            else
            {
                thisContext.getEventLogger().logPurchase(priceAsBigDecimal, currency);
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
