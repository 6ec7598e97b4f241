package com.elsarix.extension.facebookapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.elsarix.extension.facebookapi.events.FacebookAPIEvent;
import com.facebook.LoginActivity;
import com.facebook.widget.WebDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import facebookservice.FacebookService;
import host.AirHost;

@RunWith(RobolectricTestRunner.class)
public class LoginAndDialogTest {

	private static final String EXTRA = FacebookAPIDialogActivity.extrasId;

	private final AirHost host = new AirHost(new FacebookAPIExtension());

	@Before
	public void initialise() throws Exception {
		FacebookService.start();
		FacebookService.seed("me", GraphRequestTest.ME);
		host.call("initialise", "1234");
	}

	@After
	public void clearToken() throws Exception {
		host.call("closeSession", true);
	}

	@Test
	public void createSessionLogsInAndReportsTheProfile() throws Exception {
		assertTrue(host.call("createSession", new String[] { "email" }, true).getAsBool());
		String token = login(true);
		JSONObject opened = new JSONObject(event(FacebookAPIEvent.SESSION_OPENED).getString("data"));
		assertEquals(token, opened.getString("accessToken"));
		assertEquals("100", opened.getString("userId"));
		assertEquals("Ada Lovelace", opened.getString("userName"));
		assertEquals("Ada", opened.getString("firstName"));
		assertEquals("Lovelace", opened.getString("lastName"));
		assertEquals("ada@example.org", opened.getString("email"));
		assertTrue(opened.getString("expiry").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d\\+0000"));
		assertTrue(host.call("isSessionOpen").getAsBool());
		assertEquals(token, host.call("getAccessToken").getAsString());
	}

	@Test
	public void backInTheLoginActivityCancelsTheLogin() throws Exception {
		host.call("createSession", new String[] { "email" }, true);
		login(false);
		assertEquals("User cancelled", event(FacebookAPIEvent.SESSION_OPEN_CANCELLED).getString("message"));
		assertFalse(host.call("isSessionOpen").getAsBool());
	}

	@Test
	public void initialiseReopensTheCachedTokenUnlessItWasCleared() throws Exception {
		host.call("createSession", new String[] { "email" }, true);
		login(true);
		event(FacebookAPIEvent.SESSION_OPENED);

		host.call("closeSession", false);
		assertTrue(host.call("initialise", "1234").getAsBool());
		event(FacebookAPIEvent.SESSION_OPENED);

		host.call("closeSession", true);
		host.call("initialise", "1234");
		assertFalse(host.call("isSessionOpen").getAsBool());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(host.events.poll());
	}

	@Test
	public void requestPermissionsGrantsOrCancels() throws Exception {
		host.call("createSession", new String[] { "email" }, true);
		login(true);
		event(FacebookAPIEvent.SESSION_OPENED);

		assertTrue(host.call("requestPermissions", new String[] { "publish_actions" }, false).getAsBool());
		login(true);
		event(FacebookAPIEvent.REQUEST_PERMISSIONS_COMPLETED);
		assertTrue(((FacebookAPIContext) FacebookAPIExtension.context).getSession().getPermissions().contains("publish_actions"));

		host.call("requestPermissions", new String[] { "user_likes" }, true);
		login(false);
		event(FacebookAPIEvent.REQUEST_PERMISSIONS_CANCELLED);
	}

	@Test
	public void feedWebDialogReportsThePostOrACancel() throws Exception {
		openSession();
		host.call("openDialog", "feed", new String[] { "link", "name" }, new String[] { "http://example.org", "Hi" }, "cb5", "fbDialogType:web");
		FacebookService.answer(dialog(), "post_id=100_7");
		JSONObject completed = event(FacebookAPIEvent.DIALOG_COMPLETED);
		assertEquals("cb5", completed.getString("callback"));
		assertEquals("100_7", new JSONObject(completed.getString("data")).getString("postId"));

		host.call("openDialog", "feed", new String[] { "link" }, new String[] { "http://example.org" }, "cb6", "fbDialogType:web");
		FacebookService.answer(dialog(), "");
		assertEquals("cb6", event(FacebookAPIEvent.DIALOG_CANCELLED).getString("callback"));
	}

	@Test
	public void appRequestsDialogReportsTheRequestAndItsRecipients() throws Exception {
		openSession();
		host.call("openDialog", "apprequests", new String[] { "message" }, new String[] { "Play" }, "cb7", "");
		FacebookService.answer(dialog(), "request=42&to%5B0%5D=7");
		String request = new JSONObject(event(FacebookAPIEvent.DIALOG_COMPLETED).getString("data")).getString("request");
		assertTrue(request.contains("request=42"));
		assertTrue(request.contains("to[0]=7"));
	}

	@Test
	public void preferredNativeFeedFallsBackToTheWebDialog() throws Exception {
		openSession();
		assertTrue(host.call("setPreferredDialogType", FacebookAPIDialogActivity.DIALOG_TYPE_NATIVE).getAsBool());
		host.call("openDialog", "feed", new String[] { "link" }, new String[] { "http://example.org" }, "cb8", "");
		assertTrue(dialog() instanceof WebDialog);
	}

	@Test
	public void nativeDialogsAreHandedTheirMethodParamsCallbackAndImage() throws Exception {
		Object bitmap = GraphRequestTest.bitmap();
		host.call("openDialogWithImage", "feed", new String[] { "name" }, new String[] { "Hi" }, "cb9", "fbDialogType:native", bitmap);
		assertDialogIntent("feed", "cb9", true);
		host.call("openGraphStoryDialog", new String[] { "name" }, new String[] { "Hi" }, "cb10");
		assertDialogIntent("opengraph", "cb10", false);
		host.call("openGraphStoryDialogWithImage", new String[] { "name" }, new String[] { "Hi" }, "cb11", bitmap);
		assertDialogIntent("opengraph", "cb11", true);
	}

	private void assertDialogIntent(String method, String callback, boolean withImage) {
		Bundle extras = shadowOf(host.activity).getNextStartedActivity().getExtras();
		assertEquals(method, extras.getString(EXTRA + ".method"));
		assertEquals("Hi", extras.getBundle(EXTRA + ".params").getString("name"));
		assertEquals(callback, extras.getString(EXTRA + ".callback"));
		Bitmap image = extras.getParcelable(EXTRA + ".imageData");
		assertEquals(withImage ? 2 : -1, image == null ? -1 : image.getWidth());
	}

	/**
	 * Runs the login activity that the last call started: through the SDK's login and the
	 * stand-in's login page (returning its token), or back out of it.
	 */
	private String login(boolean signIn) throws Exception {
		Intent started = shadowOf(host.activity).getNextStartedActivity();
		ActivityController<FacebookAPILoginActivity> login = Robolectric.buildActivity(FacebookAPILoginActivity.class, started).setup();
		String token = null;
		if (signIn) {
			ShadowActivity.IntentForResult sdk = shadowOf(login.get()).getNextStartedActivityForResult();
			ActivityController<LoginActivity> sdkLogin = Robolectric.buildActivity(LoginActivity.class, sdk.intent);
			shadowOf(sdkLogin.get()).setCallingPackage(host.activity.getPackageName());
			sdkLogin.setup();
			shadowOf(Looper.getMainLooper()).idle();
			token = FacebookService.signIn(ShadowDialog.getLatestDialog());
			// a new permission is checked with the Graph before the SDK's login finishes
			AirHost.await(sdkLogin.get()::isFinishing);
			shadowOf(login.get()).receiveResult(sdk.intent, shadowOf(sdkLogin.get()).getResultCode(), shadowOf(sdkLogin.get()).getResultIntent());
		} else {
			login.get().onBackPressed();
		}
		AirHost.await(login.get()::isFinishing);
		// as the system would, once the activity has finished
		login.pause().stop().destroy();
		return token;
	}

	private void openSession() throws Exception {
		host.call("createSession", new String[] { "email" }, true);
		login(true);
		event(FacebookAPIEvent.SESSION_OPENED);
	}

	/** The dialog activity the last call started, and the web dialog it shows. */
	private Dialog dialog() {
		Intent started = shadowOf(host.activity).getNextStartedActivity();
		Robolectric.buildActivity(FacebookAPIDialogActivity.class, started).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private JSONObject event(String code) throws Exception {
		String[] event = host.nextEvent();
		assertNotNull(event);
		assertEquals(code, event[0]);
		return new JSONObject(event[1]);
	}
}
