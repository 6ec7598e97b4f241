/*
 * Calls the capabilities extension's functions through AirHost under Robolectric. Their effects
 * are read from the host activity's shadow, which records the intent redirectToPageId starts and
 * the window's soft-input mode after setSoftInput.
 */
package com.midedor.capabilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AirHost;

@RunWith(RobolectricTestRunner.class)
public class CapabilitiesTest {

	/**
	 * JUnit creates a fresh instance for each test method, so every test gets its own host and
	 * activity.
	 */
	private final AirHost host = new AirHost(new CapabilitiesExtension());

	@Test
	public void redirectToPageIdOpensTheFacebookAppWhenInstalledElseTheWebPage() throws Exception {
		assertNull(host.call("redirectToPageId", "12345"));
		assertEquals("https://www.facebook.com/12345", startedUri());

		PackageInfo facebookApp = new PackageInfo();
		facebookApp.packageName = "com.facebook.katana";
		// Registering com.facebook.katana with Robolectric's package manager is what turns the
		// started URI from the web page to the fb scheme.
		shadowOf(host.activity.getPackageManager()).installPackage(facebookApp);
		host.call("redirectToPageId", "12345");
		assertEquals("fb://profile/12345", startedUri());
	}

	@Test
	public void redirectToPageIdWithoutAStringStartsNothing() throws Exception {
		assertNull(host.call("redirectToPageId"));
		assertNull(host.call("redirectToPageId", 12345));
		assertNull(shadowOf(host.activity).getNextStartedActivity());
	}

	@Test
	public void setSoftInputLeavesTheWindowAdjustingNothing() throws Exception {
		assertNull(host.call("setSoftInput"));
		// The mask keeps only the adjust bits, so any state bits in the mode don't affect the
		// comparison.
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING,
				host.activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
	}

	private String startedUri() {
		// Takes the next started intent off the shadow's queue, so each call checks one start, in
		// order.
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}
}
