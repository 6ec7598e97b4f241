/*
 * Stand-in for the Adobe AIR runtime's Java API (no registry serves it): an extension context.
 * The host hands it its activity and receives the status events it dispatches.
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {

	/** The host's side: receives each status event, on the thread that dispatched it. */
	public interface StatusEventListener {
		void onStatusEvent(String code, String level);
	}

	private Activity activity;
	private StatusEventListener listener;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		StatusEventListener l = listener;
		if (l != null) {
			l.onStatusEvent(code, level);
		}
	}

	/** Called by the host, as the runtime does when it attaches a context. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** Called by the host to receive status events. */
	public void setStatusEventListener(StatusEventListener listener) {
		this.listener = listener;
	}
}
