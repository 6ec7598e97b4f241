/*
 * Sets the activity window so that the soft keyboard neither resizes nor pans the layout when it
 * appears. The arguments are ignored, and it returns null.
 */
package com.midedor.capabilities;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SetSoftInputFunction implements FREFunction {
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Activity activity = context.getActivity();
		Window window = activity.getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		return null;
	}

}
