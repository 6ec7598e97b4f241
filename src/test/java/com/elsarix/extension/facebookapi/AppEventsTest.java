/*
 * Drives the app-events functions against FacebookService, which records what the SDK posts to
 * each Graph path. Events for app 1234 land on 1234/activities. Each test initialises the
 * extension for that app and switches flushing to manual, so logged events leave only on
 * flushAppEvents. The SDK queues events on its own thread, so arrived keeps flushing until the
 * wanted event shows up.
 */
package com.elsarix.extension.facebookapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.AppEventsConstants;
import com.facebook.AppEventsLogger;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import facebookservice.FacebookService;
import host.AirHost;

@RunWith(RobolectricTestRunner.class)
public class AppEventsTest {

	private static final Object[] NONE = new Object[0];

	private final AirHost host = new AirHost(new FacebookAPIExtension());

	@Before
	public void initialise() throws Exception {
		FacebookService.start();
		// Seeds the Graph object for app 1234 with supports_implicit_sdk_logging set, for the SDK
		// to look up.
		FacebookService.seed("1234", "{\"id\":\"1234\",\"supports_implicit_sdk_logging\":true}");
		host.call("initialise", "1234");
		// Manual maps to the SDK's EXPLICIT_ONLY behaviour, as the first test checks.
		host.call("setAppEventsFlushBehaviour", "manual");
	}

	@After
	public void automaticFlush() throws Exception {
		// Flush behaviour is static in the SDK, so leaving it on manual would carry into later
		// tests.
		host.call("setAppEventsFlushBehaviour", "auto");
	}

	@Test
	public void loggedEventsArriveWhenFlushedWithTheAppVersion() throws Exception {
		assertTrue(host.call("setAppVersion", "2.1").getAsBool());
		// The arguments are the event name, the value to sum, the parameter keys, and their values
		// in the same order.
		assertTrue(host.call("logEvent", "level_up", 3, new String[] { "level" }, new String[] { "5" }).getAsBool());
		// Runs whatever the log call posted to the main looper, so the empty edge below shows
		// nothing was sent without a flush.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY, AppEventsLogger.getFlushBehavior());
		assertTrue(FacebookService.edge("1234/activities").isEmpty());

		assertTrue(host.call("flushAppEvents").getAsBool());
		JSONObject event = arrived("level_up");
		// The 3 passed as value to sum arrives as _valueToSum.
		assertEquals(3, event.getDouble("_valueToSum"), 0);
		assertEquals("5", event.getString("level"));
		// The version from setAppVersion is attached to events logged after it.
		assertEquals("2.1", event.getString("_appVersion"));
	}

	@Test
	public void logEventSendsOnlyWhatItIsGiven() throws Exception {
		// A value of 0 leaves _valueToSum out, and empty arrays add no parameters.
		host.call("logEvent", "plain", 0, NONE, NONE);
		// Values may mix numbers and strings; AirHost turns 7.5 into an AIR number.
		host.call("logEvent", "scored", 0, new String[] { "score", "rank" }, new Object[] { 7.5, "first" });
		JSONObject plain = arrived("plain");
		assertFalse(plain.has("_valueToSum"));
		JSONObject scored = arrived("scored");
		// the SDK sends each parameter's value as text
		assertEquals(7.5, Double.parseDouble(scored.getString("score")), 0);
		assertEquals("first", scored.get("rank"));
	}

	@Test
	public void logPurchaseNeedsAnUpperCaseCurrencyCode() throws Exception {
		// Lower-case eur returns null and logs nothing. The count of one purchase below shows that
		// only the EUR call arrived.
		assertNull(host.call("logPurchase", 9.99, "eur", NONE, NONE));
		assertTrue(host.call("logPurchase", 9.99, "EUR", NONE, NONE).getAsBool());
		JSONObject purchase = arrived(AppEventsConstants.EVENT_NAME_PURCHASED);
		assertEquals(1, customEvents(AppEventsConstants.EVENT_NAME_PURCHASED).size());
		assertEquals("EUR", purchase.getString(AppEventsConstants.EVENT_PARAM_CURRENCY));
		assertEquals(9.99, purchase.getDouble("_valueToSum"), 0.001);
	}

	@Test
	public void appActivateLogsTheActivation() throws Exception {
		assertTrue(host.call("appActivate", "1234", "").getAsBool());
		// arrived fails unless an activated-app event reaches 1234/activities within 10 s.
		arrived(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
	}

	@Test
	public void publishInstallPostsTheInstall() throws Exception {
		assertTrue(host.call("publishInstall", "1234").getAsBool());
		// The install post is sent with no flush to drive it, so the test only waits for it.
		AirHost.await(() -> !FacebookService.edge("1234/activities").isEmpty());
		assertEquals("MOBILE_APP_INSTALL", FacebookService.edge("1234/activities").get(0).get("event"));
	}

	/**
	 * The first logged event of that name to reach 1234/activities, flushing until it has (10 s at
	 * most): the SDK queues each event on a thread of its own.
	 */
	private JSONObject arrived(String name) throws Exception {
		// Flushing inside the wait still catches an event that reached the SDK's queue after the
		// previous flush. await stops once the event shows.
		AirHost.await(() -> {
			if (!customEvents(name).isEmpty()) {
				return true;
			}
			host.call("flushAppEvents");
			return false;
		});
		List<JSONObject> events = customEvents(name);
		// await's false result is ignored; an empty list here is the failure.
		if (events.isEmpty()) {
			throw new AssertionError(name + " did not arrive");
		}
		return events.get(0);
	}

	private List<JSONObject> customEvents(String name) throws Exception {
		List<JSONObject> named = new ArrayList<JSONObject>();
		// Only posts with a custom_events_file carry logged events; posts without one are skipped.
		for (Map<String, Object> post : FacebookService.edge("1234/activities")) {
			if (post.containsKey("custom_events_file")) {
				// The file arrives as raw bytes holding a JSON array of events, decoded as UTF-8.
				JSONArray events = new JSONArray(new String((byte[]) post.get("custom_events_file"), StandardCharsets.UTF_8));
				for (int i = 0; i < events.length(); i++) {
					// Matches on _eventName, so every event of that name in every post is
					// collected, in post order.
					if (name.equals(events.getJSONObject(i).getString("_eventName"))) {
						named.add(events.getJSONObject(i));
					}
				}
			}
		}
		return named;
	}
}
