/*
 * Stand-in for the AdX tracking SDK and its service, which no registry serves. It sends nothing:
 * it logs each app open and event, keeps them where the host can read them, and answers the
 * install referral the device holds in its preferences (empty when none).
 */
package com.SoldaRel.tag;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AdXConnect {

	public static final String PREFERENCES = "AdXConnect";
	public static final String REFERRAL = "referral";

	/** One entry per app open: update flag and log level. */
	public static final List<List<Object>> appOpens = Collections.synchronizedList(new ArrayList<List<Object>>());
	/** One entry per event: name, data, currency. */
	public static final List<List<String>> events = Collections.synchronizedList(new ArrayList<List<String>>());

	private static final String TAG = "AdXConnect";

	public static String getAdXReferral(Context context, int logLevel) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(REFERRAL, "");
	}

	public static AdXConnect getAdXConnectInstance(Context context, boolean update, int logLevel) {
		Log.i(TAG, "app open, update " + update + ", log level " + logLevel);
		appOpens.add(Arrays.<Object>asList(update, logLevel));
		return new AdXConnect();
	}

	public static void getAdXConnectEventInstance(Context context, String event, String data, String currency) {
		Log.i(TAG, "event " + event + " " + data + " " + currency);
		events.add(Arrays.asList(event, data, currency));
	}
}
