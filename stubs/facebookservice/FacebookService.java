/*
 * Stand-in for the Facebook service (the Graph API, and the login and dialog pages), which these
 * machines can't reach. Plain and in memory, in-process: once started, every https request of
 * this JVM to a facebook.com host is answered here, through URL's stream handler factory, as the
 * SDK sends it; no socket, name lookup or TLS is involved. The host seeds objects (such as `me`)
 * and reads what arrived.
 */
package facebookservice;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class FacebookService {

	private static final Pattern RESULT_REFERENCE = Pattern.compile("\\{result=([^:}]+):\\$\\.([^}]+)\\}");
	private static final Map<String, Map<String, Object>> objects = new HashMap<String, Map<String, Object>>();
	private static final Map<String, List<Map<String, Object>>> edges = new HashMap<String, List<Map<String, Object>>>();
	private static boolean installed;
	private static int lastId = 1000;

	/** Answers facebook.com from now on, with nothing stored. */
	public static synchronized void start() {
		objects.clear();
		edges.clear();
		if (!installed) {
			try {
				final URL direct = new URL("https://localhost/");
				URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
					@Override
					protected URLConnection openConnection(URL url) throws IOException {
						return url.getHost().endsWith("facebook.com") ? new Connection(url)
								: new URL(direct, url.toString()).openConnection();
					}
				});
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			installed = true;
		}
	}

	/** Stores an object at a path, and under its id. */
	public static synchronized void seed(String path, String json) throws JSONException {
		Map<String, Object> object = new LinkedHashMap<String, Object>();
		JSONObject fields = new JSONObject(json);
		for (Iterator<String> keys = fields.keys(); keys.hasNext();) {
			String key = keys.next();
			object.put(key, fields.get(key));
		}
		objects.put(path, object);
		objects.put(String.valueOf(object.get("id")), object);
	}

	/** What was posted to a path (an edge such as `me/feed`), in order. */
	public static synchronized List<Map<String, Object>> edge(String path) {
		List<Map<String, Object>> posted = edges.get(path);
		return posted == null ? new ArrayList<Map<String, Object>>() : new ArrayList<Map<String, Object>>(posted);
	}

	/**
	 * The login page shown in a dialog: grants the permissions it asks for (listed at
	 * me/permissions) and answers with a new token, which it returns.
	 */
	public static String signIn(Dialog dialog) {
		WebView page = page(dialog.getWindow().getDecorView());
		String scope = Uri.parse(page.getUrl()).getQueryParameter("scope");
		String token;
		synchronized (FacebookService.class) {
			// Every requested permission is granted at once, with no login form; the real login
			// page lets the user decline some of them.
			for (String permission : scope == null ? new String[0] : scope.split(",")) {
				Map<String, Object> granted = new LinkedHashMap<String, Object>();
				granted.put("permission", permission);
				granted.put("status", "granted");
				if (!edge("me/permissions").contains(granted)) {
					addTo("me/permissions", granted);
				}
			}
			token = "token" + (++lastId);
		}
		page.getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success#access_token=" + token + "&expires_in=3600");
		return token;
	}

	/** A dialog page (feed, apprequests) answers with a query such as post_id=100_7, or with none. */
	public static void answer(Dialog dialog, String query) {
		WebView page = page(dialog.getWindow().getDecorView());
		page.getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success" + (query.isEmpty() ? "" : "?" + query));
	}

	private static WebView page(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView page = page(((ViewGroup) view).getChildAt(i));
			if (page != null) {
				return page;
			}
		}
		return null;
	}

	/** One request: the status code and body of the answer. */
	static synchronized Object[] answer(String method, String path, Map<String, Object> fields) throws JSONException {
		if (path.isEmpty() && fields.containsKey("batch")) {
			return new Object[] { 200, batch(new JSONArray((String) fields.get("batch")), fields).toString() };
		}
		// A GET returns every stored field and ignores any fields parameter, while the Graph API
		// returns only default fields unless fields names others.
		if (method.equals("GET")) {
			Map<String, Object> object = objects.get(path);
			if (object != null) {
				return new Object[] { 200, json(object).toString() };
			}
			if (edges.containsKey(path)) {
				JSONArray data = new JSONArray();
				for (Map<String, Object> item : edge(path)) {
					data.put(json(item));
				}
				return new Object[] { 200, new JSONObject().put("data", data).toString() };
			}
			JSONObject error = new JSONObject().put("message", "Unsupported get request: " + path)
					.put("type", "GraphMethodException").put("code", 100);
			return new Object[] { 400, new JSONObject().put("error", error).toString() };
		}
		// Posts are stored as sent and answered with a plain counter id. The access token,
		// permissions and fields are never checked, while the Graph API rejects a missing or
		// invalid token.
		Map<String, Object> object = new LinkedHashMap<String, Object>(fields);
		object.remove("access_token");
		object.remove("format");
		object.remove("sdk");
		String id = String.valueOf(++lastId);
		object.put("id", id);
		objects.put(id, object);
		addTo(path, object);
		JSONObject answer = path.endsWith("staging_resources")
				? new JSONObject().put("uri", "fbstaging://graph.facebook.com/staging_resources/" + id)
				: new JSONObject().put("id", id);
		return new Object[] { 200, answer.toString() };
	}

	private static void addTo(String edge, Map<String, Object> object) {
		if (!edges.containsKey(edge)) {
			edges.put(edge, new ArrayList<Map<String, Object>>());
		}
		edges.get(edge).add(object);
	}

	/** The entries in order, each {result=NAME:$.FIELD} replaced by that field of an earlier answer. */
	private static JSONArray batch(JSONArray entries, Map<String, Object> attachments) throws JSONException {
		Map<String, JSONObject> named = new HashMap<String, JSONObject>();
		JSONArray answers = new JSONArray();
		// Any number of entries is run here, while the Graph API accepts at most 50 per batch.
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			String[] url = entry.getString("relative_url").replaceFirst("^/?v\\d+\\.\\d+/", "").split("\\?", 2);
			Map<String, Object> fields = new LinkedHashMap<String, Object>();
			if (url.length > 1) {
				decodeForm(url[1], fields);
			}
			decodeForm(entry.optString("body"), fields);
			for (String file : entry.optString("attached_files").split(",")) {
				if (attachments.containsKey(file)) {
					fields.put(file, attachments.get(file));
				}
			}
			for (Map.Entry<String, Object> field : fields.entrySet()) {
				if (field.getValue() instanceof String) {
					field.setValue(resolve((String) field.getValue(), named));
				}
			}
			Object[] answer = answer(entry.optString("method", "GET"), resolve(url[0], named), fields);
			JSONObject body = new JSONObject((String) answer[1]);
			if (entry.has("name")) {
				named.put(entry.getString("name"), body);
			}
			boolean omit = entry.optBoolean("omit_response_on_success", false) && (Integer) answer[0] < 400;
			// Each answer holds only code and body, without the headers array that the Graph API
			// also returns for each entry.
			answers.put(omit ? JSONObject.NULL : new JSONObject().put("code", answer[0]).put("body", answer[1]));
		}
		return answers;
	}

	private static String resolve(String value, Map<String, JSONObject> named) {
		Matcher m = RESULT_REFERENCE.matcher(value);
		StringBuffer resolved = new StringBuffer();
		while (m.find()) {
			JSONObject earlier = named.get(m.group(1));
			m.appendReplacement(resolved, Matcher.quoteReplacement(earlier == null ? "" : earlier.optString(m.group(2))));
		}
		return m.appendTail(resolved).toString();
	}

	private static JSONObject json(Map<String, Object> object) throws JSONException {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Object> field : object.entrySet()) {
			if (!(field.getValue() instanceof byte[])) {
				json.put(field.getKey(), field.getValue());
			}
		}
		return json;
	}

	private static void decodeForm(String form, Map<String, Object> fields) {
		for (String pair : form.split("&")) {
			if (!pair.isEmpty()) {
				String[] kv = pair.split("=", 2);
				fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
	}

	/** Multipart form data: text parts as strings, file parts as bytes. */
	private static void decodeMultipart(byte[] body, String boundary, Map<String, Object> fields) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (headerEnd < 0 || !name.find() || name.start() > headerEnd) {
				continue;
			}
			String data = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
			boolean file = part.substring(0, headerEnd).contains("filename=");
			fields.put(name.group(1), file ? bytes : new String(bytes, StandardCharsets.UTF_8));
		}
	}

	/** A connection that keeps what is written and answers in-process when the answer is read. */
	private static class Connection extends HttpURLConnection {

		private final ByteArrayOutputStream written = new ByteArrayOutputStream();
		private byte[] answer;

		Connection(URL url) {
			super(url);
		}

		/**
		 * connect does nothing here and opens no socket, unlike HttpURLConnection, which reaches
		 * the server at this point; the request is answered only when getResponseCode is first
		 * called.
		 */
		@Override
		public void connect() {
		}

		@Override
		public void disconnect() {
		}

		@Override
		public boolean usingProxy() {
			return false;
		}

		@Override
		public OutputStream getOutputStream() {
			return written;
		}

		@Override
		public int getResponseCode() throws IOException {
			if (answer == null) {
				try {
					String path = url.getPath().replaceFirst("^/(v\\d+\\.\\d+/?)?", "");
					Map<String, Object> fields = new LinkedHashMap<String, Object>();
					if (url.getQuery() != null) {
						decodeForm(url.getQuery(), fields);
					}
					byte[] body = written.toByteArray();
					if (body.length > 0 && "gzip".equals(getRequestProperty("Content-Encoding"))) {
						body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
					}
					String type = String.valueOf(getRequestProperty("Content-Type"));
					if (type.startsWith("multipart/form-data")) {
						decodeMultipart(body, type.substring(type.indexOf("boundary=") + 9), fields);
					} else {
						decodeForm(new String(body, StandardCharsets.UTF_8), fields);
					}
					Object[] result = answer(method, path, fields);
					responseCode = (Integer) result[0];
					answer = ((String) result[1]).getBytes(StandardCharsets.UTF_8);
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
			return responseCode;
		}

		@Override
		public InputStream getInputStream() throws IOException {
			if (getResponseCode() >= 400) {
				throw new IOException("Graph answered " + responseCode);
			}
			return new ByteArrayInputStream(answer);
		}

		@Override
		public InputStream getErrorStream() {
			return answer != null && responseCode >= 400 ? new ByteArrayInputStream(answer) : null;
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}
}
