package com.midedor.capabilities;

import android.content.Intent;
import android.net.Uri;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class RedirectToPageIdFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		String pageId = null;
		
		try {
			pageId = args[0].getAsString();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FRETypeMismatchException e) {
			e.printStackTrace();
		} catch (FREInvalidObjectException e) {
			e.printStackTrace();
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Intent intent = null;
		// If the argument could not be read as a string, no activity is started.
		if (pageId != null) {
			try {
				// getPackageInfo throws when the package is not installed, and the catch block
				// then falls back to the browser URL.
				context.getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + pageId));
			} catch (Exception e) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + pageId));
			} 
		}
		if (intent != null) {
			context.getActivity().startActivity(intent);
		}
		
		return null;
	}
	
}
