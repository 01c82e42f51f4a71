/*
 * Stand-in for the PayPal Mobile Payments Library's base panel (billing service): a frame
 * holding a content column and a footer.
 */
package com.paypal.android.c;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public abstract class b extends LinearLayout {

	protected LinearLayout frame;
	protected LinearLayout content;
	protected View footer;

	public b(Context context) {
		super(context);
		setOrientation(VERTICAL);
		frame = new LinearLayout(context);
		frame.setOrientation(VERTICAL);
		content = new LinearLayout(context);
		footer = new View(context);
		footer.setVisibility(GONE);
		frame.addView(content);
		frame.addView(footer);
		addView(frame);
	}

	/** Sets the header view of the panel. */
	public void b(View headerView) {
		frame.addView(headerView, 0);
	}
}
