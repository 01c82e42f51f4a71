/*
 * Stand-in for the Facebook Android SDK's asynchronous Graph runner (sign-in service). "me"
 * answers the stand-in user as JSON while the session holds a token; logout drops the token.
 * Each request runs on a thread of its own, as the SDK's do.
 */
package com.facebook.android;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void request(final String graphPath, final RequestListener listener) {
		new Thread("Graph " + graphPath) {
			@Override
			public void run() {
				if (!fb.isSessionValid()) {
					listener.onFacebookError(new FacebookError("no access token"));
				} else if (!"me".equals(graphPath)) {
					listener.onFileNotFoundException(new FileNotFoundException(graphPath));
				} else {
					listener.onComplete("{\"id\":\"100001\",\"name\":\"Facebook User\"}");
				}
			}
		}.start();
	}

	public void logout(Context context, final RequestListener listener) {
		new Thread("Graph logout") {
			@Override
			public void run() {
				fb.setAccessToken(null);
				listener.onComplete("true");
			}
		}.start();
	}

	public static interface RequestListener {
		public void onComplete(String response);

		public void onIOException(IOException e);

		public void onFileNotFoundException(FileNotFoundException e);

		public void onMalformedURLException(MalformedURLException e);

		public void onFacebookError(FacebookError e);
	}
}
