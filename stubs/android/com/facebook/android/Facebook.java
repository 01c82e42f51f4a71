/*
 * Stand-in for the Facebook Android SDK (sign-in service): no Facebook is reached. authorize
 * signs the stand-in user in with STAND_IN_TOKEN, and dialogs end with onComplete, then onStop.
 * Callbacks run on the main thread, as the SDK's dialogs do.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Facebook {

	/** The token of the stand-in user; the stand-in game server accepts it. */
	public static final String STAND_IN_TOKEN = "stand-in-facebook-token";

	private volatile String accessToken;

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void authorize(Activity activity, String appId, String[] permissions, final DialogListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// `appId` and `permissions` are ignored, and the token is set with no dialog
				// shown. The SDK opens a login dialog first.
				accessToken = STAND_IN_TOKEN;
				Bundle values = new Bundle();
				values.putString("access_token", accessToken);
				listener.onComplete(values);
				listener.onStop();
			}
		});
	}

	public void dialog(Context context, String action, final Bundle parameters, final DialogListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// Hands back a copy of the request's own parameters. The SDK returns what the web
				// dialog answered.
				listener.onComplete(new Bundle(parameters));
				listener.onStop();
			}
		});
	}

	public static interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();

		/** Called when the dialog closes, whatever its outcome. */
		public void onStop();
	}
}
