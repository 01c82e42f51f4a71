/*
 * Builds a looping frame animation inside a fixed 52 by 29 pixel box, and exposes restart and stop
 * calls for it. The constructor nests three views: a padded wrap-content outer layout, an inner
 * fixed-size layout, and an image view whose background is the animation. a() and b() then act on
 * that single AnimationDrawable, which exists before either can be called.
 */
package com.paypal.android.c;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class e extends LinearLayout
{

	/**
	 * Set once in the constructor; a() and b() rely on it being non-null, which holds for any
	 * constructed instance.
	 */
	private AnimationDrawable animation;
	
	
	
	//restarts the animation
	public final void a()
	{
		// Stopping first matters because AnimationDrawable.start is ignored while the animation is
		// already running, so this forces playback to begin again from the first frame.
		animation.stop();
		animation.start();
	}
	
	//stops the animation
	public final void b()
	{
		animation.stop();
	}
	
	public e(Context c)
	{
		super(c);
		//We create the loading indicator as a 52x29 linear layout
		//with 10 pixels of padding all the way around
		LayoutParams lytp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(lytp);
		this.setPadding(10, 10, 10, 10);
		LinearLayout loadingIndicator = new LinearLayout(c);
		// Raw pixels, not density-scaled, so the box is physically smaller on denser screens.
		LayoutParams lytp2 = new LayoutParams(52,29);
		loadingIndicator.setLayoutParams(lytp2);
		ImageView loadingImage = new ImageView(c);
		// The image fills the 52 by 29 box, so each background frame is stretched to that size.
		lytp2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		loadingImage.setLayoutParams(lytp2);
		//the frames are built programmatically, 50 ms each
		animation = new AnimationDrawable();
		animation.addFrame(com.paypal.android.a.b.a(7400, 5362), 50);
		animation.addFrame(com.paypal.android.a.b.a(158763, 5447), 50);
		animation.addFrame(com.paypal.android.a.b.a(125581, 5446), 50);
		animation.addFrame(com.paypal.android.a.b.a(92507, 5475), 50);
		animation.addFrame(com.paypal.android.a.b.a(0xc827, 5400), 50);
		animation.addFrame(com.paypal.android.a.b.a(20661, 5270), 50);
		animation.addFrame(com.paypal.android.a.b.a(171364, 5423), 50);
		animation.addFrame(com.paypal.android.a.b.a(136330, 5485), 50);
		animation.addFrame(com.paypal.android.a.b.a(104296, 5470), 50);
		animation.addFrame(com.paypal.android.a.b.a(68953, 5428), 50);
		animation.addFrame(com.paypal.android.a.b.a(0x85c6, 5415), 50);
		animation.addFrame(com.paypal.android.a.b.a(1339, 5367), 50);
		animation.addFrame(com.paypal.android.a.b.a(151815, 5362), 50);
		animation.addFrame(com.paypal.android.a.b.a(119053, 5399), 50);
		animation.addFrame(com.paypal.android.a.b.a(0x146c3, 5412), 50);
		animation.addFrame(com.paypal.android.a.b.a(0xac1c, 5470), 50);
		animation.addFrame(com.paypal.android.a.b.a(12762, 5415), 50);
		animation.addFrame(com.paypal.android.a.b.a(165325, 5357), 50);
		animation.addFrame(com.paypal.android.a.b.a(131027, 5303), 50);
		animation.addFrame(com.paypal.android.a.b.a(97982, 5525), 50);
		animation.addFrame(com.paypal.android.a.b.a(74381, 5524), 50);
		animation.addFrame(com.paypal.android.a.b.a(0x7057, 5487), 50);
		animation.addFrame(com.paypal.android.a.b.a(180411, 5456), 50);
		animation.addFrame(com.paypal.android.a.b.a(146412, 5403), 50);
		animation.addFrame(com.paypal.android.a.b.a(110487, 5252), 50);
		// Looping: 25 frames at 50 ms each give one full cycle every 1250 ms.
		animation.setOneShot(false);
		animation.setVisible(true, true);
		loadingImage.setBackgroundDrawable(animation);
		loadingIndicator.addView(loadingImage);
		this.addView(loadingIndicator);
	}
}
