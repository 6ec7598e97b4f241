/*
 * Runs login, permission and dialog flows end to end. Each extension call starts an activity from
 * the host's activity. The helpers build that activity from the recorded intent and play the SDK's
 * or FacebookApp's side. They hand results back with receiveResult, as the system would.
 * FacebookService signs in on the SDK's login dialog and answers web dialogs. event reads
 * outcomes, waiting up to 10 s. Until installFacebookApp runs, no Facebook app is installed, so
 * dialogs go to the web. The @After clears the cached token so that each test starts logged out.
 */
package com.elsarix.extension.facebookapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;

import com.elsarix.extension.facebookapi.events.FacebookAPIEvent;
import com.facebook.LoginActivity;
import com.facebook.NativeAppCallContentProvider;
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
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Map;

import javax.imageio.ImageIO;

import facebookservice.FacebookApp;
import facebookservice.FacebookService;
import host.AirHost;

@RunWith(RobolectricTestRunner.class)
public class LoginAndDialogTest {

	private final AirHost host = new AirHost(new FacebookAPIExtension());

	@Before
	public void initialise() throws Exception {
		FacebookService.start();
		FacebookService.seed("me", GraphRequestTest.ME);
		// Sets app 1234 before any session is built.
		host.call("initialise", "1234");
	}

	@After
	public void clearToken() throws Exception {
		// Clears the token the SDK cached, which the next test's initialise would otherwise
		// reopen.
		host.call("closeSession", true);
	}

	@Test
	public void createSessionLogsInAndReportsTheProfile() throws Exception {
		// Takes the permissions, then a flag. login(true) below completes the login activity this
		// call starts.
		assertTrue(host.call("createSession", new String[] { "email" }, true).getAsBool());
		String token = login(true);
		// data holds the token and profile as JSON text.
		JSONObject opened = new JSONObject(event(FacebookAPIEvent.SESSION_OPENED).getString("data"));
		assertEquals(token, opened.getString("accessToken"));
		assertEquals("100", opened.getString("userId"));
		assertEquals("Ada Lovelace", opened.getString("userName"));
		assertEquals("Ada", opened.getString("firstName"));
		assertEquals("Lovelace", opened.getString("lastName"));
		assertEquals("ada@example.org", opened.getString("email"));
		// The expiry is in yyyy-MM-ddTHH:mm form with a +0000 offset and no seconds.
		assertTrue(opened.getString("expiry").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d\\+0000"));
		assertTrue(host.call("isSessionOpen").getAsBool());
		assertEquals(token, host.call("getAccessToken").getAsString());
	}

	@Test
	public void backInTheLoginActivityCancelsTheLogin() throws Exception {
		host.call("createSession", new String[] { "email" }, true);
		// Backs out of the login activity instead of signing in.
		login(false);
		// The cancel carries the message User cancelled, and the session stays closed.
		assertEquals("User cancelled", event(FacebookAPIEvent.SESSION_OPEN_CANCELLED).getString("message"));
		assertFalse(host.call("isSessionOpen").getAsBool());
	}

	@Test
	public void aLoginStartedWhileAnotherIsPendingOpensANewSession() throws Exception {
		host.call("createSession", new String[] { "email" }, true);
		// The first login activity is set up, then paused and stopped without finishing, leaving
		// its login unanswered.
		Robolectric.buildActivity(FacebookAPILoginActivity.class, shadowOf(host.activity).getNextStartedActivity()).setup().pause().stop();
		// A second createSession starts a fresh login activity. Only that one is played, and it
		// must still report the session opened.
		host.call("createSession", new String[] { "email" }, true);
		login(true);
		event(FacebookAPIEvent.SESSION_OPENED);
	}

	@Test
	public void initialiseReopensTheCachedTokenUnlessItWasCleared() throws Exception {
		host.call("createSession", new String[] { "email" }, true);
		login(true);
		event(FacebookAPIEvent.SESSION_OPENED);

		// closeSession(false) keeps the token, so initialise reopens the session and reports it
		// opened.
		host.call("closeSession", false);
		assertTrue(host.call("initialise", "1234").getAsBool());
		event(FacebookAPIEvent.SESSION_OPENED);

		// Once the token is cleared, initialise leaves the session closed. The looper is run so
		// any late event would be queued, and none is.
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

		// Asks for publish permission with false as the second argument. The grant goes through
		// the same login helper and then shows on the session.
		assertTrue(host.call("requestPermissions", new String[] { "publish_actions" }, false).getAsBool());
		login(true);
		event(FacebookAPIEvent.REQUEST_PERMISSIONS_COMPLETED);
		assertTrue(((FacebookAPIContext) FacebookAPIExtension.context).getSession().getPermissions().contains("publish_actions"));

		// Backing out of this second request reports a cancel.
		host.call("requestPermissions", new String[] { "user_likes" }, true);
		login(false);
		event(FacebookAPIEvent.REQUEST_PERMISSIONS_CANCELLED);
	}

	@Test
	public void feedWebDialogReportsThePostOrACancel() throws Exception {
		openSession();
		// Takes the method, parameter keys and values, the callback, and a dialog type that
		// selects the web dialog.
		host.call("openDialog", "feed", new String[] { "link", "name" }, new String[] { "http://example.org", "Hi" }, "cb5", "fbDialogType:web");
		// FacebookService answers the shown web dialog with this query text, and post_id comes
		// back as postId.
		FacebookService.answer(dialog(), "post_id=100_7");
		JSONObject completed = event(FacebookAPIEvent.DIALOG_COMPLETED);
		assertEquals("cb5", completed.getString("callback"));
		assertEquals("100_7", new JSONObject(completed.getString("data")).getString("postId"));

		host.call("openDialog", "feed", new String[] { "link" }, new String[] { "http://example.org" }, "cb6", "fbDialogType:web");
		// An empty answer counts as a cancel.
		FacebookService.answer(dialog(), "");
		assertEquals("cb6", event(FacebookAPIEvent.DIALOG_CANCELLED).getString("callback"));
	}

	@Test
	public void appRequestsDialogReportsTheRequestAndItsRecipients() throws Exception {
		openSession();
		// With an empty dialog type, apprequests still opens a web dialog.
		host.call("openDialog", "apprequests", new String[] { "message" }, new String[] { "Play" }, "cb7", "");
		FacebookService.answer(dialog(), "request=42&to%5B0%5D=7");
		// request holds the answer decoded, so to%5B0%5D reads as to[0].
		String request = new JSONObject(event(FacebookAPIEvent.DIALOG_COMPLETED).getString("data")).getString("request");
		assertTrue(request.contains("request=42"));
		assertTrue(request.contains("to[0]=7"));
	}

	@Test
	public void preferredNativeFeedFallsBackToTheWebDialog() throws Exception {
		openSession();
		assertTrue(host.call("setPreferredDialogType", FacebookAPIDialogActivity.DIALOG_TYPE_NATIVE).getAsBool());
		// Native is preferred, but with no Facebook app installed the feed opens as a web dialog.
		host.call("openDialog", "feed", new String[] { "link" }, new String[] { "http://example.org" }, "cb8", "");
		Dialog feed = dialog();
		assertTrue(feed instanceof WebDialog);
		// Capitalised Feed with the web type also opens a web dialog, a new one.
		host.call("openDialog", "Feed", new String[] { "link" }, new String[] { "http://example.org" }, "cb8", "fbDialogType:web");
		Dialog other = dialog();
		assertTrue(other != feed && other instanceof WebDialog);
	}

	@Test
	public void aMethodWithNoDialogOfItsKindReportsAnError() throws Exception {
		// no Facebook app: Open Graph falls back to the web, which has no such dialog
		host.call("openGraphStoryDialog", new String[] { "namespace", "object", "action" }, new String[] { "myapp", "dish", "eat" }, "cb13");
		// Runs the dialog activity the call started. With no dialog for this method, it reports
		// the error to cb13.
		dialog();
		assertEquals("cb13", event(FacebookAPIEvent.DIALOG_ERROR).getString("callback"));

		installFacebookApp();
		// Even with the app installed, a native send dialog reports an error to its callback.
		host.call("openDialog", "send", new String[] { "link" }, new String[] { "http://example.org" }, "cb14", "fbDialogType:native");
		dialog();
		assertEquals("cb14", event(FacebookAPIEvent.DIALOG_ERROR).getString("callback"));
	}

	@Test
	public void nativeFeedPostsTheShareInTheFacebookAppOrReportsACancel() throws Exception {
		installFacebookApp();
		host.call("openDialog", "feed", new String[] { "link", "name" }, new String[] { "http://example.org", "Hi" }, "cb9", "fbDialogType:native");
		// Plays the whole round trip through FacebookApp, which posts the share to me/feed.
		answerInTheFacebookApp(true);
		Map<String, Object> post = FacebookService.edge("me/feed").get(0);
		assertEquals("http://example.org", post.get("link"));
		assertEquals("Hi", post.get("name"));
		JSONObject completed = event(FacebookAPIEvent.DIALOG_COMPLETED);
		assertEquals("cb9", completed.getString("callback"));
		// The completed event's postId is the id FacebookService gave the post.
		assertEquals(post.get("id"), new JSONObject(completed.getString("data")).getString("postId"));

		host.call("openDialog", "feed", new String[] { "link" }, new String[] { "http://example.org" }, "cb10", "fbDialogType:native");
		// Cancelling in the app reports a cancel and adds no post.
		answerInTheFacebookApp(false);
		assertEquals("cb10", event(FacebookAPIEvent.DIALOG_CANCELLED).getString("callback"));
		assertEquals(1, FacebookService.edge("me/feed").size());

		// Capitalised Feed with the native type completes as well.
		host.call("openDialog", "Feed", new String[] { "link" }, new String[] { "http://example.org" }, "cb15", "fbDialogType:native");
		answerInTheFacebookApp(true);
		assertEquals("cb15", event(FacebookAPIEvent.DIALOG_COMPLETED).getString("callback"));
	}

	@Test
	public void nativeOpenGraphDialogsPostTheActionWithItsObjectAndImage() throws Exception {
		installFacebookApp();
		// No imageUrl key is given: the image comes from the bitmap argument.
		String[] keys = { "namespace", "object", "action", "title", "link", "description", "userMessage", "friends" };
		String[] values = { "myapp", "dish", "eat", "Soup", "http://example.org/soup", "Hot", "Lovely", "7,8" };
		host.call("openGraphStoryDialogWithImage", keys, values, "cb11", GraphRequestTest.bitmap());
		answerInTheFacebookApp(true);
		Map<String, Object> action = FacebookService.edge("me/myapp:eat").get(0);
		// The object goes inline, as JSON text stored under the object type name.
		JSONObject dish = new JSONObject((String) action.get("dish"));
		assertEquals("myapp:dish", dish.getString("type"));
		assertEquals("Soup", dish.getString("title"));
		assertEquals("http://example.org/soup", dish.getString("url"));
		String imageUrl = dish.getJSONArray("image").getJSONObject(0).getString("url");
		// The image URL points into the attachment provider registered for app 1234, and the
		// action stores the picture bytes under that URL.
		assertTrue(imageUrl.startsWith("content://com.facebook.app.NativeAppCallContentProvider1234/"));
		BufferedImage image = ImageIO.read(new ByteArrayInputStream((byte[]) action.get(imageUrl)));
		assertEquals(2, image.getWidth());
		assertEquals(2, image.getHeight());
		assertEquals("Lovely", action.get("message"));
		// friends 7,8 arrives here as a JSON array of strings.
		assertEquals("[\"7\",\"8\"]", action.get("tags"));
		JSONObject completed = event(FacebookAPIEvent.DIALOG_COMPLETED);
		assertEquals("cb11", completed.getString("callback"));
		assertEquals(action.get("id"), new JSONObject(completed.getString("data")).getString("postId"));

		// Without a bitmap the story still posts, as the second action on the edge.
		host.call("openGraphStoryDialog", keys, values, "cb12");
		answerInTheFacebookApp(true);
		Object second = FacebookService.edge("me/myapp:eat").get(1).get("id");
		assertEquals(second, new JSONObject(event(FacebookAPIEvent.DIALOG_COMPLETED).getString("data")).getString("postId"));
	}

	/**
	 * Installs the Facebook app stand-in as a device would, and the SDK's attachment provider as
	 * an app's manifest declares it for app ID 1234. A debuggable app on a "generic" (emulator)
	 * build has the SDK accept any Facebook app, whatever its signature.
	 */
	private void installFacebookApp() {
		ReflectionHelpers.setStaticField(Build.class, "BRAND", "generic");
		host.activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		PackageInfo app = new PackageInfo();
		app.packageName = FacebookApp.PACKAGE;
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = FacebookApp.PACKAGE;
		ShadowPackageManager packages = shadowOf(host.activity.getPackageManager());
		// Installing the package alone does not make its activity resolvable, so the activity and
		// the platform action's filter are added next.
		packages.installPackage(app);
		ComponentName platform = new ComponentName(FacebookApp.PACKAGE, FacebookApp.class.getName());
		packages.addActivityIfNotPresent(platform);
		IntentFilter filter = new IntentFilter(FacebookApp.PLATFORM_ACTION);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		packages.addIntentFilterForActivity(platform, filter);
		// Both providers are registered under their authorities, so the SDK's queries and the
		// attachment content URLs resolve.
		Robolectric.setupContentProvider(FacebookApp.Versions.class, FacebookApp.VERSIONS_AUTHORITY);
		Robolectric.setupContentProvider(NativeAppCallContentProvider.class, "com.facebook.app.NativeAppCallContentProvider1234");
	}

	/**
	 * Runs the dialog activity the last call started: it hands its dialog to the Facebook app,
	 * where the user posts it or cancels, and the app's answer comes back to it.
	 */
	private void answerInTheFacebookApp(boolean post) throws Exception {
		Intent started = shadowOf(host.activity).getNextStartedActivity();
		// setup runs the dialog activity, which starts FacebookApp for a result.
		FacebookAPIDialogActivity dialog = Robolectric.buildActivity(FacebookAPIDialogActivity.class, started).setup().get();
		ShadowActivity.IntentForResult request = shadowOf(dialog).getNextStartedActivityForResult();
		// FacebookApp runs on a copy of the request intent; post or cancel sets its result code
		// and intent.
		FacebookApp app = Robolectric.buildActivity(FacebookApp.class, new Intent(request.intent)).setup().get();
		if (post) {
			app.post();
		} else {
			app.cancel();
		}
		// Delivers that result to the dialog activity, matched to the original request intent.
		shadowOf(dialog).receiveResult(request.intent, shadowOf(app).getResultCode(), shadowOf(app).getResultIntent());
	}

	/**
	 * Runs the login activity that the last call started: through the SDK's login and the
	 * stand-in's login page (returning its token), or back out of it.
	 */
	private String login(boolean signIn) throws Exception {
		Intent started = shadowOf(host.activity).getNextStartedActivity();
		// setup runs the extension's login activity, which starts the SDK's LoginActivity for a
		// result.
		ActivityController<FacebookAPILoginActivity> login = Robolectric.buildActivity(FacebookAPILoginActivity.class, started).setup();
		String token = null;
		if (signIn) {
			ShadowActivity.IntentForResult sdk = shadowOf(login.get()).getNextStartedActivityForResult();
			ActivityController<LoginActivity> sdkLogin = Robolectric.buildActivity(LoginActivity.class, sdk.intent);
			// The calling package is set before setup, as it would be for an activity started for
			// a result.
			shadowOf(sdkLogin.get()).setCallingPackage(host.activity.getPackageName());
			sdkLogin.setup();
			// Lets the SDK show its login dialog, which FacebookService then signs in on.
			shadowOf(Looper.getMainLooper()).idle();
			token = FacebookService.signIn(ShadowDialog.getLatestDialog());
			// a new permission is checked with the Graph before the SDK's login finishes
			AirHost.await(sdkLogin.get()::isFinishing);
			// Hands the SDK's result code and intent back to the extension's login activity.
			shadowOf(login.get()).receiveResult(sdk.intent, shadowOf(sdkLogin.get()).getResultCode(), shadowOf(sdkLogin.get()).getResultIntent());
		} else {
			// Without sign-in the user backs out, and the login is reported as cancelled.
			login.get().onBackPressed();
		}
		// Either way the activity finishes once it has handled the outcome; waiting for that comes
		// before tearing it down.
		AirHost.await(login.get()::isFinishing);
		// as the system would, once the activity has finished
		login.pause().stop().destroy();
		return token;
	}

	private void openSession() throws Exception {
		// Logs in with email, so dialog tests start from an open session.
		host.call("createSession", new String[] { "email" }, true);
		login(true);
		event(FacebookAPIEvent.SESSION_OPENED);
	}

	/** The dialog activity the last call started, and the web dialog it shows. */
	private Dialog dialog() {
		Intent started = shadowOf(host.activity).getNextStartedActivity();
		// setup runs the dialog activity. Idling lets it show its dialog, which becomes the latest
		// dialog created.
		Robolectric.buildActivity(FacebookAPIDialogActivity.class, started).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private JSONObject event(String code) throws Exception {
		String[] event = host.nextEvent();
		// nextEvent returns null if no event came within 10 s.
		assertNotNull(event);
		assertEquals(code, event[0]);
		return new JSONObject(event[1]);
	}
}
