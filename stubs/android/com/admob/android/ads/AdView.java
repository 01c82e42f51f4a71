/*
 * Stand-in for the AdMob banner (ad service): a plain grey strip; no ad is fetched.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private int requestInterval;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFF808080);
	}

	public void setRequestInterval(int seconds) {
		// Only stored. The real banner requests a new ad at this interval in seconds.
		requestInterval = seconds;
	}
}
