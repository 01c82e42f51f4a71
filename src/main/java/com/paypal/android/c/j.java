/*
 * Configures the inherited content layout as a horizontally centred vertical column and shows the
 * footer. It then offers helpers to add views to content, clear it, or set its background. Header
 * views are ignored, and this view's own background is sent to frame.
 */
package com.paypal.android.c;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * frame, content and footer are inherited from b.
 */
public class j extends b{

		public j(Context context) {
			super(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			content.setLayoutParams(lp);
			content.setOrientation(LinearLayout.VERTICAL);
			content.setGravity(Gravity.CENTER);
			content.setPadding(10, 0, 10, 5);
			footer.setVisibility(View.VISIBLE);
		}
		
		@Override
		public final void b(View headerView){
			// A header view passed in is dropped without being added anywhere.
			return;
		}
		
		public void c(){
			
		}
		
		public final void c(Drawable drawable){
			content.setBackgroundDrawable(drawable);
		}
		
		public final void c(View view){
			content.addView(view);
		}
		
		public final void d(){
			content.removeAllViews();
		}
		

		@Override
		public void setBackgroundDrawable(Drawable layer){
			// The background goes to frame, not to this view.
			frame.setBackgroundDrawable(layer);
		}

	}
