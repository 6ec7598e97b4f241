/*
 * Calls the AdX functions through AirHost and checks what reaches AdXConnect. Its static appOpens
 * and events lists record calls, and its preferences file holds the referral. The lists are
 * static, so clearTracker empties them before each test to keep counts from leaking across tests.
 */
package com.SoldaRel.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AirHost;

@RunWith(RobolectricTestRunner.class)
public class AdXTest {

	private final AirHost host = new AirHost(new AdXExtension());

	@Before
	public void clearTracker() {
		AdXConnect.appOpens.clear();
		AdXConnect.events.clear();
	}

	@Test
	public void getReferralReturnsTheReferralTheDeviceHolds() throws Exception {
		// With nothing stored, the referral comes back as an empty string, not null.
		assertEquals("", host.call("getReferral").getAsString());
		// Written to the preferences file under the key getReferral reads, then read back by the
		// next call.
		host.activity.getSharedPreferences(AdXConnect.PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(AdXConnect.REFERRAL, "utm_source=news&utm_campaign=spring").commit();
		assertEquals("utm_source=news&utm_campaign=spring", host.call("getReferral").getAsString());
	}

	@Test
	public void sendAppOpenReachesTheTrackerOnce() throws Exception {
		assertNull(host.call("sendAppOpen"));
		assertEquals(1, AdXConnect.appOpens.size());
	}

	@Test
	public void sendEventPassesNameDataAndCurrencyInOrder() throws Exception {
		assertNull(host.call("sendEvent", "purchase", "42.50", "EUR"));
		assertEquals(Arrays.asList(Arrays.asList("purchase", "42.50", "EUR")), AdXConnect.events);
	}

	@Test
	public void sendEventWithFewerThanThreeStringsSendsNothing() throws Exception {
		// Two strings, or a number as the third argument, are both refused. The call returns null
		// and no event is recorded.
		assertNull(host.call("sendEvent", "purchase", "42.50"));
		assertNull(host.call("sendEvent", "purchase", "42.50", 3));
		assertEquals(0, AdXConnect.events.size());
	}
}
