/*
 * Stand-in for the PayPal Mobile Payments Library's embedded images (billing service): every
 * slice is one plain placeholder; nothing is decoded.
 */
package com.paypal.android.a;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class b {

	public static Drawable a(int offset, int length) {
		return new ColorDrawable(0xFF1F4E8C);
	}
}
