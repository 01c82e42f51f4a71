/*
 * Builds one horizontal row: a leading image, a text label that takes the spare width, and a
 * trailing padded image, all bottom-aligned.
 */
package com.paypal.android.c;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class g extends LinearLayout
{
	//Creates a horizontal label row: left image, text, right image
	public g(String labName, Context context)
	{
		super(context);
		this.setOrientation(LinearLayout.HORIZONTAL);
		//the text is aligned to the bottom right
		this.setPadding(0, 2, 0, 2);
		LayoutParams lytp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(lytp);
		// Bottom gravity lines up children of different heights along the row's bottom edge.
		this.setGravity(Gravity.BOTTOM);
		
		//add the left logo
		ImageView logo = new ImageView(context);
		logo.setBackgroundColor(0xFF000000);
		logo.setBackgroundDrawable(com.paypal.android.a.b.a(0x49e0, 922));
		lytp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		logo.setLayoutParams(lytp);
		this.addView(logo);
		
		//add the label
		TextView labelText = new TextView(context);
		labelText.setBackgroundColor(0x0);
		labelText.setTextColor(0xFF000000);
		labelText.setText(labName);
		labelText.setTypeface(Typeface.create("Verdana", 12));
		labelText.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		// Weight 1.0 lets the label take all width left over by the two wrap-content images,
		// pushing the trailing image to the row's right edge.
		lytp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1.0f);
		labelText.setLayoutParams(lytp);
		this.addView(labelText);
		
		//add the buffer
		ImageView buffer = new ImageView(context);
		// Set as image content rather than background, so the 5 px padding below insets it within
		// the view.
		buffer.setImageDrawable( com.paypal.android.a.b.a(179962, 449));
		buffer.setBackgroundColor(0);
		buffer.setPadding(5, 5, 5, 5);
		lytp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buffer.setLayoutParams(lytp);
		this.addView(buffer);
	}
}
