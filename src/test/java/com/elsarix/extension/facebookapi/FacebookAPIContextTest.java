/*
 * Checks what FacebookAPIContext does without a login: session state after initialise, the events
 * handleOpenUrl sends, a Graph request with no session, and dispatchEvent's level. Events are
 * taken straight from host.events. assertEvent reserializes both levels before comparing, so
 * whitespace in the expected text does not matter.
 */
package com.elsarix.extension.facebookapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elsarix.extension.facebookapi.events.FacebookAPIEvent;
import com.facebook.Session;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AirHost;

@RunWith(RobolectricTestRunner.class)
public class FacebookAPIContextTest {

	private final AirHost host = new AirHost(new FacebookAPIExtension());

	@Test
	public void initialiseWithoutACachedTokenLeavesTheSessionClosedUntilLogin() throws Exception {
		// No cached token exists for the app, so initialise succeeds but opens nothing.
		assertTrue(host.call("initialise", "1234").getAsBool());
		assertFalse(host.call("isSessionOpen").getAsBool());
		// A session that is not open gives an empty string as its token.
		assertEquals("", host.call("getAccessToken").getAsString());

		Session before = ((FacebookAPIContext) FacebookAPIExtension.context).getSession();
		// closeSession(true) drops the session, so getSession builds a new one, still for app
		// 1234.
		assertTrue(host.call("closeSession", true).getAsBool());
		Session after = ((FacebookAPIContext) FacebookAPIExtension.context).getSession();
		assertNotSame(before, after);
		assertEquals("1234", after.getApplicationId());
		// Neither initialise nor closeSession sends an event when no session was open.
		assertTrue(host.events.isEmpty());
	}

	@Test
	public void handleOpenUrlReportsAppRequestsForANotificationThenTheInvocation() throws Exception {
		assertTrue(host.call("handleOpenUrl", "cb", "fb1234://authorize?request_ids=11,12&ref=notif", "com.facebook.katana").getAsBool());
		// request_ids with ref=notif sends the requests event first, with the ids as data.
		assertEvent(FacebookAPIEvent.APP_REQUESTS_FOUND, "{\"data\":\"11,12\"}");
		// targetUrl is the URL without its query. The JSON text sits inside the level's data
		// string, with the spacing shown.
		assertEvent(FacebookAPIEvent.APP_INVOKED, new JSONObject().put("data",
				"{ \"targetUrl\": \"fb1234://authorize\", \"sourceApplication\": \"com.facebook.katana\"} ").toString());
	}

	@Test
	public void handleOpenUrlParsing() throws Exception {
		// ref matches NOTIF in upper case as well.
		host.call("handleOpenUrl", "cb", "fb1234://authorize?request_ids=11&ref=NOTIF", "x");
		assertEvent(FacebookAPIEvent.APP_REQUESTS_FOUND, "{\"data\":\"11\"}");
		assertEquals(FacebookAPIEvent.APP_INVOKED, host.events.poll()[0]);

		// A ref other than notif, or no query at all, gives only the invoked event.
		host.call("handleOpenUrl", "cb", "fb1234://authorize?request_ids=11&ref=bookmark", "x");
		host.call("handleOpenUrl", "cb", "fb1234://authorize", "x");
		for (int i = 0; i < 2; i++) {
			assertEquals(FacebookAPIEvent.APP_INVOKED, host.events.poll()[0]);
		}

		// The quote and backslash in the package must be escaped, or the nested data text would
		// not parse.
		host.call("handleOpenUrl", "cb", "fb1234://authorize", "com.\"evil\\app");
		String[] invoked = host.events.poll();
		// data is a string holding JSON, so it is parsed a second time.
		JSONObject data = new JSONObject(new JSONObject(invoked[1]).getString("data"));
		assertEquals("com.\"evil\\app", data.getString("sourceApplication"));
		assertTrue(host.events.isEmpty());
	}

	@Test
	public void graphRequestWithoutAnOpenSessionReportsAnError() throws Exception {
		host.call("initialise", "1234");
		// graphRequest returns true even without a session. The failure comes as an event whose
		// level holds only the message, with no callback.
		assertTrue(host.call("graphRequest", "me", new String[0], new String[0], "GET", "cb").getAsBool());
		assertEvent(FacebookAPIEvent.GRAPH_REQUEST_ERROR, "{\"message\":\"No session is open. Login first to perform graph requests.\"}");
	}

	@Test
	public void eventLevelHoldsTheNonNullFields() throws Exception {
		// Reached through the extension's static field, set when the AirHost constructor called
		// createContext.
		FacebookAPIContext context = (FacebookAPIContext) FacebookAPIExtension.context;
		context.dispatchEvent("t", "d", "m", "c");
		// The two-argument form passes no message or callback, and with null data the level is
		// empty.
		context.dispatchEvent("u", null);
		assertEvent("t", "{\"data\":\"d\",\"message\":\"m\",\"callback\":\"c\"}");
		assertEvent("u", "{}");
	}

	private void assertEvent(String code, String level) throws Exception {
		String[] event = host.events.poll();
		assertEquals(code, event[0]);
		assertEquals(new JSONObject(level).toString(), new JSONObject(event[1]).toString());
	}
}
