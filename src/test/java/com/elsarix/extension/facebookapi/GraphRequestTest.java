/*
 * Exercises Graph requests with a session opened straight from a test token, so no login activity
 * runs. FacebookService answers the requests and records posts by path. Each result comes back as
 * a status event whose level holds the callback name and the response or error text. event reads
 * it, waiting up to 10 s with the main looper running.
 */
package com.elsarix.extension.facebookapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREBitmapData;
import com.elsarix.extension.facebookapi.events.FacebookAPIEvent;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import facebookservice.FacebookService;
import host.AirHost;

@RunWith(RobolectricTestRunner.class)
public class GraphRequestTest {

	/**
	 * The profile FacebookService returns for me; LoginAndDialogTest uses it too.
	 */
	static final String ME = "{\"id\":\"100\",\"name\":\"Ada Lovelace\",\"first_name\":\"Ada\",\"last_name\":\"Lovelace\",\"email\":\"ada@example.org\"}";
	private static final String[] NONE = new String[0];

	private final AirHost host = new AirHost(new FacebookAPIExtension());

	@Before
	public void openSession() throws Exception {
		FacebookService.start();
		// Seeds me with ME, so a GET of me returns it unchanged.
		FacebookService.seed("me", ME);
		// Sets the app ID that the session opened below is built for.
		host.call("initialise", "1234");
		((FacebookAPIContext) FacebookAPIExtension.context).getSession().open(AccessToken.createFromExistingAccessToken(
				"T", null, null, AccessTokenSource.TEST_USER, Arrays.asList("publish_actions")), null);
	}

	@After
	public void closeSession() throws Exception {
		// Clearing the token keeps this test's session from being reopened from the cache in the
		// next test.
		host.call("closeSession", true);
	}

	@Test
	public void graphRequestGetsAndPosts() throws Exception {
		// Empty key and value arrays send no parameters. true only means the request was started;
		// the answer comes as an event.
		assertTrue(host.call("graphRequest", "me", NONE, NONE, "GET", "cb1").getAsBool());
		JSONObject me = event(FacebookAPIEvent.GRAPH_REQUEST_COMPLETED, "cb1");
		// data holds the response JSON as text; both sides are reserialized before comparing.
		assertEquals(new JSONObject(ME).toString(), new JSONObject(me.getString("data")).toString());

		// A POST answers with the new object's id, and the later GET of the feed lists that post
		// first.
		host.call("graphRequest", "me/feed", new String[] { "message" }, new String[] { "hello" }, "POST", "cb2");
		String id = new JSONObject(event(FacebookAPIEvent.GRAPH_REQUEST_COMPLETED, "cb2").getString("data")).getString("id");
		host.call("graphRequest", "me/feed", NONE, NONE, "GET", "cb3");
		JSONObject post = new JSONObject(event(FacebookAPIEvent.GRAPH_REQUEST_COMPLETED, "cb3").getString("data"))
				.getJSONArray("data").getJSONObject(0);
		assertEquals(id, post.getString("id"));
		assertEquals("hello", post.getString("message"));
	}

	@Test
	public void graphRequestErrorsReachTheirCallback() throws Exception {
		host.call("graphRequest", "nothing/here", NONE, NONE, "GET", "cb4");
		// An unknown path comes back as an error whose message names GraphMethodException.
		assertTrue(event(FacebookAPIEvent.GRAPH_REQUEST_ERROR, "cb4").getString("message").contains("GraphMethodException"));
		// The method has to be upper case: lowercase get is reported as an error too.
		host.call("graphRequest", "me", NONE, NONE, "get", "cb5");
		event(FacebookAPIEvent.GRAPH_REQUEST_ERROR, "cb5");
		// refused before it is sent: a GET can't carry the picture
		host.call("graphRequestWithImage", "me/photos", NONE, NONE, bitmap(), "GET", "cb6");
		assertTrue(event(FacebookAPIEvent.GRAPH_REQUEST_ERROR, "cb6").getString("message").contains("Unsupported parameter type for GET request"));
	}

	@Test
	public void graphRequestWithoutParametersKeepsItsMethod() throws Exception {
		// Null arrays mean no parameters, and POST still holds: the new id is the one stored on
		// me/feed.
		host.call("graphRequest", "me/feed", null, null, "POST", "cb7");
		String id = new JSONObject(event(FacebookAPIEvent.GRAPH_REQUEST_COMPLETED, "cb7").getString("data")).getString("id");
		assertEquals(id, FacebookService.edge("me/feed").get(0).get("id"));
	}

	@Test
	public void graphRequestWithImageSendsThePictureAsPng() throws Exception {
		// The bitmap travels as a picture parameter alongside the message.
		host.call("graphRequestWithImage", "me/photos", new String[] { "message" }, new String[] { "sunset" }, bitmap(), "POST", "cb3");
		event(FacebookAPIEvent.GRAPH_REQUEST_COMPLETED, "cb3");
		Map<String, Object> photo = FacebookService.edge("me/photos").get(0);
		assertEquals("sunset", photo.get("message"));
		// The stored bytes decode to an image with the bitmap's 2 by 2 size.
		BufferedImage picture = ImageIO.read(new ByteArrayInputStream((byte[]) photo.get("picture")));
		assertEquals(2, picture.getWidth());
		assertEquals(2, picture.getHeight());
	}

	@Test
	public void openGraphStoryWithAPIPostsImageObjectAndActionInOneBatch() throws Exception {
		// The story's settings travel as parallel key and value arrays, with the two Str flags
		// passed as text.
		String[] keys = { "namespace", "object", "action", "title", "link", "description", "imageUrl",
				"isUserGeneratedImageStr", "explicitlySharedStr", "userMessage", "friends" };
		String[] values = { "myapp", "dish", "eat", "Soup", "http://example.org/soup", "Hot", "http://example.org/soup.png",
				"true", "true", "Lovely", "7,8" };
		// The bitmap is an optional fourth argument; the cb8 and cb9 calls below pass none.
		assertTrue(host.call("openGraphStoryWithAPI", keys, values, "cb6", bitmap()).getAsBool());
		JSONObject completed = new JSONObject(event(FacebookAPIEvent.GRAPH_REQUEST_COMPLETED, "cb6").getString("data"));

		// The image is staged first, and its id from me/staging_resources must appear in the
		// object's image URL.
		String staged = FacebookService.edge("me/staging_resources").get(0).get("id").toString();
		Map<String, Object> object = FacebookService.edge("me/objects/myapp:dish").get(0);
		JSONObject image = new JSONObject((String) object.get("object")).getJSONArray("image").getJSONObject(0);
		// An fbstaging URL naming the staged id: the object refers to the upload made earlier in
		// the same batch.
		assertEquals("fbstaging://graph.facebook.com/staging_resources/" + staged, image.getString("url"));
		Map<String, Object> action = FacebookService.edge("me/myapp:eat").get(0);
		// The action names the object by the id it was given, using the object type as key.
		assertEquals(object.get("id"), action.get("dish"));
		assertEquals("Lovely", action.get("message"));
		// explicitlySharedStr arrives as fb:explicitly_shared, and friends 7,8 splits into tags[0]
		// and tags[1].
		assertEquals("true", action.get("fb:explicitly_shared"));
		assertEquals("7", action.get("tags[0]"));
		assertEquals("8", action.get("tags[1]"));
		// The completion event carries the action's id as postId and marks it as an Open Graph
		// story.
		assertEquals(action.get("id"), completed.getString("postId"));
		assertTrue(completed.getBoolean("isOpenGraphStory"));

		// a second story started before the first is posted: each reports to its own callback
		host.call("openGraphStoryWithAPI", keys, values, "cb8");
		host.call("openGraphStoryWithAPI", keys, values, "cb9");
		// nextEvent waits for each completion; its level is parsed to read the callback.
		String first = new JSONObject(host.nextEvent()[1]).getString("callback");
		String second = new JSONObject(host.nextEvent()[1]).getString("callback");
		// The two batches may finish in either order, so the callbacks are compared as a set.
		assertEquals(new HashSet<String>(Arrays.asList("cb8", "cb9")), new HashSet<String>(Arrays.asList(first, second)));
	}

	@Test
	public void openGraphStoryWithAPIWithoutTheImageFlagSendsNothing() throws Exception {
		// Without isUserGeneratedImageStr the call returns null and nothing is sent.
		assertNull(host.call("openGraphStoryWithAPI", new String[] { "namespace", "explicitlySharedStr" },
				new String[] { "myapp", "true" }, "cb7"));
		// This edge staying empty, and the queue holding no event, show that nothing was posted or
		// reported.
		assertTrue(FacebookService.edge("me/objects/myapp:null").isEmpty());
		assertNull(host.events.poll());
	}

	static FREBitmapData bitmap() throws Exception {
		// A 2 by 2 bitmap; the tests check only its size after it has been sent.
		return FREBitmapData.newBitmapData(2, 2, new Byte[] { (byte) 0xff, 0x40, (byte) 0x80, (byte) 0xff });
	}

	private JSONObject event(String code, String callback) throws Exception {
		// Waits up to 10 s with the looper running, then asserts the code and that the level names
		// the given callback.
		String[] event = host.nextEvent();
		assertEquals(code, event[0]);
		JSONObject level = new JSONObject(event[1]);
		assertEquals(callback, level.getString("callback"));
		return level;
	}
}
