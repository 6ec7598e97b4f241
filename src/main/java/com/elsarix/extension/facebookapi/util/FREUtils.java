/*
 * Static helpers that turn AIR native-extension values (FREObject, FREArray, FREBitmapData) into
 * Java and Android types, plus error reporting, logging and a view-reordering helper. The
 * conversions catch their own exceptions and signal failure through null, an empty array, or the
 * sentinel -999999.0 instead of throwing. The list and Bundle builders read each element through
 * FREObjectToString and FREObjectToDouble, and the image-bytes converter builds on the Bitmap
 * converter. Two static flags gate stack-trace printing and Log output.
 */
package com.elsarix.extension.facebookapi.util;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.elsarix.extension.facebookapi.FacebookAPIExtension;
import com.elsarix.extension.facebookapi.events.ExtensionEvent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class FREUtils
{
//	
//	VARIABLES
//	
	public static	Boolean					DEBUG_ENABLED			= true;
	public static	Boolean					DEBUG_OUTPUTS_ENABLED	= true;
	
//
//	METHODS
//
	
	
	
	public static List<String> FREArrayToStringList(FREArray array)
	{
		List<String> list = new ArrayList<String>();
	
		try 
		{
			long length = array.getLength();

	        for (int i = 0; i < length; i++)
			{
	           try {
	        	   list.add(FREObjectToString(array.getObjectAt(i)));
	           } catch (Exception e) {
	        	   e.printStackTrace();
	           }
	        }
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	
	
	/**
	 * Converts a FREBitmapData object into an android.graphics.Bitmap object.
	 * This is necessary for manipulating bitmap image data in later steps.
	 * @param bitmapData
	 * @return 
	 */
	public static Bitmap FREBitmapDataObjectToBitmap(FREObject bitmapData) {
		Bitmap bmp = null;
	    try {
	        FREBitmapData bmd = (FREBitmapData) bitmapData;
	        // acquire must come before reading width, height or bits, and the finally block
	        // releases it even if creating or filling the Bitmap throws. A failed cast or acquire
	        // leaves the result null.
	        bmd.acquire();
	        try {
	            bmp = Bitmap.createBitmap(bmd.getWidth(), bmd.getHeight(), Bitmap.Config.ARGB_8888);
	            bmp.copyPixelsFromBuffer(bmd.getBits());
	        } finally {
	            bmd.release();
	        }
	    } catch (Exception e) {}
	    
	    return bmp;
	}
	
	
	/**
	 * Converts a FREBitmapData object into a byte array of the image.
	 * @param bitmapData
	 * @param format, "png" or "jpg"
	 * @param quality, 0 to 100, the quality the image will be compressed to;  0 = bad, 100 = best.
	 * @return
	 */
	public static byte[] FREBitmapDataObjectToImageByteArray(FREObject bitmapData, String format, int quality) 
	{
		Bitmap bmp = null; 
		byte[] byteArray = null;
		bmp = FREUtils.FREBitmapDataObjectToBitmap(bitmapData);
		
	    try {
	        if(bmp != null) {
	            ByteArrayOutputStream blob = new ByteArrayOutputStream();
	            // Any other format compresses nothing, so the result is an empty array rather than
	            // null. A null format throws and is caught, which returns null.
	            if(format.equalsIgnoreCase("png")) {
	                // PNG is lossless, so Android ignores quality here.
	                bmp.compress(Bitmap.CompressFormat.PNG, quality, blob);
	            } else if(format.equalsIgnoreCase("jpg")) {
	                bmp.compress(Bitmap.CompressFormat.JPEG, quality, blob);
	            }
	            byteArray = blob.toByteArray();
	            blob.close();
	        }
	    } catch(Exception e) {}
	    return byteArray;   
	}
	
	
	public static Bundle FREKeyValueArraysToBundle(FREArray keys, FREArray values)
	{
		Bundle b = new Bundle();
		try 
		{
			long keysLength    = keys.getLength();
			long valuesLength  = values.getLength();
			// Pairs stop at the shorter array, so 3 keys and 2 values give 2 entries. A repeated
			// key overwrites the earlier entry.
			long itemsCount    = Math.min(keysLength, valuesLength);
			
			for (int i = 0; i < itemsCount; i++)
			{
	           try {
	        	   String item = FREObjectToString(keys.getObjectAt(i));
	        	   String value = FREObjectToString(values.getObjectAt(i));
	        	   b.putString(item, value);
	           } catch (Exception e) {
	        	   e.printStackTrace();
	           }
	        }
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			b = null;
		}
		return b;
	}
	
	
	
	public static Bundle FREKeyValueArraysToBundleOfStringOrDouble(FREArray keys, FREArray values)
	{
		Bundle b = new Bundle();
		try 
		{
			long keysLength    = keys.getLength();
			long valuesLength  = values.getLength();
			long itemsCount    = Math.min(keysLength, valuesLength);
			
			for (int i = 0; i < itemsCount; i++)
			{
	           try {
	        	   String item = FREObjectToString(keys.getObjectAt(i));
	        	   
	        	   // -999999.0 marks "no number". If the value is neither a string nor a readable
	        	   // number, the key is left out of the Bundle.
	        	   double  valueDouble = -999999.0;
	        	   String  valueString = FREObjectToString(values.getObjectAt(i));
	        	   // The string read is tried first, so a numeric-looking string stays a string.
	        	   // Only non-strings fall through to the double read.
	        	   if (valueString == null)
	        		   valueDouble = FREObjectToDouble(values.getObjectAt(i));
	        	   
	        	   if (valueString != null)
	        		   b.putString(item, valueString);
	        	   else if (valueDouble != -999999.0)
	        		   b.putDouble(item, valueDouble);

	           } catch (Exception e) {
	        	   e.printStackTrace();
	           }
	        }
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			b = null;
		}
		return b;
	}
	
	
	
	public static Boolean FREObjectToBool(FREObject obj)
	{
		// Boxed so that a failed read can return null instead of false.
		Boolean value = null;
		try
		{
			value = obj.getAsBool();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return value;
	}
	
	
	
	public static double FREObjectToDouble(FREObject obj)
	{
		double value = -999999.0;
		try
		{
			value = obj.getAsDouble();
		}
		catch (FRETypeMismatchException e)
		{
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return value;
	}
	
	
	
	public static String FREObjectToString(FREObject obj)
	{
		String str = null;
		try
		{
			str = obj.getAsString();
		}
		catch (FRETypeMismatchException e)
		{
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return str;
	}
	
	
	
	/**
	 * Converts a FREArray within <code>obj</code> into an int[] array. 
	 * @param obj
	 * @return int[] array
	 */
	public static int[] GetObjectAsArrayOfNumbers( FREArray obj )
	{
		try 
		{
			final int N = (int) obj.getLength();
			int[] vals = new int[N];
			// If any element is not a number, the partial array is discarded and an empty array is
			// returned.
			for( int i=0; i<N; i++ )
				vals[i] = obj.getObjectAt(i).getAsInt();
			return vals;
		}
		catch (Exception e) 
		{			
		}
		return new int[0];
	}

	
	/**
	 * Converts a FREArray within <code>obj</code> into a String[] array.
	 * @param obj
	 * @return String[] array
	 */
	public static String[] GetObjectAsArrayOfStrings( FREArray obj )
	{
		try 
		{
			final int N = (int) obj.getLength();
			String[] strs = new String[N];
			for( int i=0; i<N; i++ )
				strs[i] = obj.getObjectAt(i).getAsString();
			return strs;
		}
		catch (Exception e) 
		{			
		}
		return new String[0];
	}
	

	// EXCEPTION HANDLING
	
	/**
	 * Handles exceptions and problems in a standardised way
	 * @param context
	 * @param e
	 */
	public static void handleException( FREContext context, Exception e )
	{
		if (DEBUG_ENABLED)
			e.printStackTrace();
		
		if (context != null)
			context.dispatchStatusEventAsync( ExtensionEvent.ERROR, e.getMessage() );
	}
	
	public static void log( String id, String message )
	{
		if (DEBUG_OUTPUTS_ENABLED)
			Log.d( FacebookAPIExtension.ID+"::"+id, message );
	}
	
	
	public static void moveToBack(View view) {
		ViewGroup viewParent = (ViewGroup)view.getParent();
		int index = viewParent.indexOfChild(view);
		// Each pass moves the current first child to the end of the list, so after index passes
		// the view sits at position 0 and is drawn behind its siblings. Example: [A,B,V,C] with
		// index 2 becomes [B,V,C,A], then [V,C,A,B].
		for (int i = 0; i < index; i++) {
			viewParent.bringChildToFront(viewParent.getChildAt(0));
		}
	}
	

	
}
