package com.paypal.android.c;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * a_4, b_4 and c_3 are inherited from b.
 */
public class j extends b{

		public j(Context context) {
			super(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			b_4.setLayoutParams(lp);
			b_4.setOrientation(LinearLayout.VERTICAL);
			b_4.setGravity(Gravity.CENTER);
			b_4.setPadding(10, 0, 10, 5);
			c_3.setVisibility(View.VISIBLE);
		}
		
		@Override
		public final void b(View headerView){
			// The header view is ignored.
			return;
		}
		
		public void c(){
			
		}
		
		public final void c(Drawable drawable){
			b_4.setBackgroundDrawable(drawable);
		}
		
		public final void c(View view){
			b_4.addView(view);
		}
		
		public final void d(){
			b_4.removeAllViews();
		}
		

		@Override
		public void setBackgroundDrawable(Drawable layer){
			// The background goes to a_4, not to this view.
			a_4.setBackgroundDrawable(layer);
		}

	}
