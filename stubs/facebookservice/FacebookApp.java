/*
 * Stand-in for the Facebook app's native dialogs (a host program that this machine doesn't have):
 * its platform activity, the share page that takes a share or Open Graph request from an app
 * through the SDK, and its provider of the protocol versions it speaks. The share page posts what
 * it is asked to the Graph stand-in (FacebookService) and answers with the new post's id, or
 * answers a cancel. The host installs it as a device would: package com.facebook.katana, this
 * activity with the platform action's intent filter, Versions at its provider's authority.
 */
package facebookservice;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FacebookApp extends Activity {

	public static final String PACKAGE = "com.facebook.katana";
	public static final String PLATFORM_ACTION = "com.facebook.platform.PLATFORM_ACTIVITY";
	public static final String VERSIONS_AUTHORITY = "com.facebook.katana.provider.PlatformProvider";
	private static final String PROTOCOL = "com.facebook.platform.protocol.";
	private static final String[][] FEED_FIELDS = { { "LINK", "link" }, { "TITLE", "name" }, { "SUBTITLE", "caption" },
			{ "DESCRIPTION", "description" }, { "IMAGE", "picture" }, { "REF", "ref" } };

	/** The user posts what the app asked to share: a feed post to me/feed, a story's action to me/ACTION_TYPE. */
	public void post() throws JSONException, IOException {
		Bundle args = getIntent().getBundleExtra(PROTOCOL + "METHOD_ARGS");
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		String path = "me/feed";
		if (getIntent().getStringExtra(PROTOCOL + "PROTOCOL_ACTION").endsWith("OGACTIONPUBLISH_DIALOG")) {
			path = "me/" + args.getString("ACTION_TYPE");
			JSONObject action = new JSONObject(args.getString("ACTION"));
			for (Iterator<String> keys = action.keys(); keys.hasNext();) {
				String key = keys.next();
				fields.put(key, action.get(key).toString());
			}
			JSONObject object = action.optJSONObject(args.getString("PREVIEW_PROPERTY_NAME"));
			JSONArray images = object == null ? null : object.optJSONArray("image");
			for (int i = 0; images != null && i < images.length(); i++) {
				String url = images.getJSONObject(i).getString("url");
				if (url.startsWith("content://")) {
					try (InputStream in = getContentResolver().openInputStream(Uri.parse(url))) {
						fields.put(url, in.readAllBytes());
					}
				}
			}
		} else {
			for (String[] field : FEED_FIELDS) {
				if (args.getString(field[0]) != null) {
					fields.put(field[1], args.getString(field[0]));
				}
			}
			List<String> friends = args.getStringArrayList("FRIENDS");
			if (friends != null && !friends.isEmpty()) {
				fields.put("tags", String.join(",", friends));
			}
		}
		String id = new JSONObject((String) FacebookService.answer("POST", path, fields)[1]).getString("id");
		answer("post", id);
	}

	/** The user cancels the share page. */
	public void cancel() {
		answer("cancel", null);
	}

	/** Answers the app: the request's extras with the result's. */
	private void answer(String gesture, String postId) {
		Bundle result = new Bundle();
		result.putBoolean("didComplete", true);
		result.putString("completionGesture", gesture);
		result.putString("postId", postId);
		Intent answer = new Intent().putExtras(getIntent().getExtras()).putExtra(PROTOCOL + "RESULT_ARGS", result);
		setResult(RESULT_OK, answer);
		finish();
	}

	/** The protocol versions the app speaks, as its provider's `versions` path lists them. */
	public static class Versions extends ContentProvider {

		private static final int[] VERSIONS = { 20121101, 20130502, 20130618, 20131107, 20140204, 20140324,
				20140701, 20141001, 20141028, 20141107, 20141218 };

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "version" });
			for (int version : "versions".equals(uri.getLastPathSegment()) ? VERSIONS : new int[0]) {
				cursor.addRow(new Object[] { version });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
