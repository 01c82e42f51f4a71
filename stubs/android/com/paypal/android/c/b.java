/*
 * Stand-in for the PayPal Mobile Payments Library's base panel (billing service): a frame a_4
 * holding a content column b_4 and a footer c_3.
 */
package com.paypal.android.c;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public abstract class b extends LinearLayout {

	protected LinearLayout a_4;
	protected LinearLayout b_4;
	protected View c_3;

	public b(Context context) {
		super(context);
		setOrientation(VERTICAL);
		a_4 = new LinearLayout(context);
		a_4.setOrientation(VERTICAL);
		b_4 = new LinearLayout(context);
		c_3 = new View(context);
		c_3.setVisibility(GONE);
		a_4.addView(b_4);
		a_4.addView(c_3);
		addView(a_4);
	}

	/** Sets the header view of the panel. */
	public void b(View headerView) {
		a_4.addView(headerView, 0);
	}
}
