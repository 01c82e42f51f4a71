/*
 * Stand-in for the Facebook Android SDK's error type (sign-in service).
 */
package com.facebook.android;

public class FacebookError extends Throwable {
	private static final long serialVersionUID = 1L;

	/**
	 * Message only; the SDK's also carries an error type and code.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
