/*
 * Stand-in for the Facebook Android SDK's helpers (sign-in service): Graph answers as JSON.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		// A bare "true" or "false" answer throws `JSONException` here, while the SDK maps both.
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new FacebookError(json.getJSONObject("error").optString("message"));
		}
		return json;
	}
}
