/*
 * Fetches a URL and returns the body either parsed as a JSON object or as trimmed text. Both
 * public methods go through readURL, which does the GET with 15-second connect and read timeouts
 * and turns every failure into null. Each public method then maps that null to its own empty
 * result.
 */
package se.melrarel.seedguide;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches text and JSON from the data server. A failed request gives null (JSON) or "" (text),
 * which the callers read as "nothing in this language" or "no update stamp".
 */
public class JSONfunctions {
	static String TAG = "JSONfunctions";

	public static JSONObject getJSONfromURL(Context context, String url) {
		String strBody = readURL(url);
		// readURL gives null for a non-200 answer or an exception, and that null is passed on
		// without any attempt to parse.
		if (strBody == null) {
			return null;
		}
		try {
			return new JSONObject(strBody);
		} catch (JSONException e) {
			Log.e(TAG, "Error parsing data " + e.toString());
			return null;
		}
	}

	public static String getStringfromURL(Context context, String url) {
		String strBody = readURL(url);
		// Trimming drops surrounding whitespace and line ends, so a body ending in a newline still
		// compares equal to the bare text.
		return strBody == null ? "" : strBody.trim();
	}

	/**
	 * The body of a GET as UTF-8, or null when the request fails or the answer is not 200.
	 */
	private static String readURL(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Any code other than 200, a 404 for example, counts as a failure before the body is
			// read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The stream is copied in 8 KB chunks until read returns -1. All the bytes are then
			// decoded at once as UTF-8, so a multi-byte character split across two chunks stays
			// intact.
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			is.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "Error in http connection " + e.toString());
			return null;
		} finally {
			// This runs on every path, including the early return for a non-200 code.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
