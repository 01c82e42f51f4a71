/*
 * Stand-in for the PayPal Mobile Payments Library (billing service): it keeps the settings it is
 * given and reaches no PayPal server.
 */
package com.paypal.android.MEP;

import android.content.Context;

public class PayPal {

	private static PayPal instance;

	private final int server;
	private String lang;
	private boolean shippingEnabled;

	private PayPal(int server) {
		this.server = server;
	}

	public static synchronized PayPal initWithAppID(Context context, String appId, int server) {
		// `appId` and `context` are ignored, and each call replaces the shared instance.
		instance = new PayPal(server);
		return instance;
	}

	public static synchronized PayPal getInstance() {
		return instance;
	}

	public int get_server() {
		return server;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setShippingEnabled(boolean shippingEnabled) {
		this.shippingEnabled = shippingEnabled;
	}
}
