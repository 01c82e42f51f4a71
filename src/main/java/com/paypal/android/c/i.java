/*
 * Provides a padded, semi-transparent panel holding a rounded gradient scroll area, whose single
 * vertical layout receives views added through addView. The constructor builds this structure via
 * a(Context). A bottom-left logo is overlaid unless the PayPal server value is 1.
 */
package com.paypal.android.c;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalActivity;

public abstract class i extends RelativeLayout
{

	public abstract void a();
	
	private ScrollView scrollView;
	private LinearLayout contentLayout ;
	
	public i(Context context)
	{
		super(context);
		//give ourselves some padding
		this.setPadding(10, 10, 10, 10);
	
		// Alpha 0x7F is about half opacity, so whatever lies behind the panel shows through
		// dimmed.
		this.setBackgroundColor(0x7F000000);
		
		// Runs from the constructor, so a subclass overriding a(Context) sees its own fields not
		// yet initialized.
		a(context);
	}
	
	protected void a(Context context){
		//setup the scrollview
		this.scrollView = new ScrollView(context);
		LayoutParams layout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		scrollView.setLayoutParams(layout);
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFFFFFFF, 0xFFF0EDDB, 0xFFF0EDDB, 0xFFF0EDDB});
		gd.setCornerRadius(10);
		gd.setGradientRadius(10);
		scrollView.setBackgroundDrawable(gd);
		// Stretches contentLayout to the full visible height even when its children are shorter.
		scrollView.setFillViewport(true);
		// Must call super, because this class's addView sends views into contentLayout, which is still null
		// here.
		super.addView(scrollView);
		
		//create the linear layout, to hold the content 
		//of the UI
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		layout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		contentLayout.setLayoutParams(layout);
		contentLayout.setBackgroundColor(0x0);
		scrollView.addView(contentLayout);
		
		//the bottom-left logo is added unless the server is 1
		if (PayPal.getInstance().get_server() !=  1){
			// Uses PayPalActivity.getInstance() instead of the passed context, so this branch
			// requires that instance to exist.
			LinearLayout logoLayout = new LinearLayout(PayPalActivity.getInstance());
			layout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			logoLayout.setLayoutParams(layout);
			
			ImageView logo = new ImageView(PayPalActivity.getInstance());
			logo.setImageDrawable(com.paypal.android.a.b.a(58896, 10057));
			logoLayout.addView(logo);
			// Added after the scroll view, so RelativeLayout draws the logo over the scroll area's
			// bottom-left corner.
			super.addView(logoLayout);
		}

	}
	
	@Override
	public void addView(View view){
		contentLayout.addView(view);
	}
	
	public abstract void b();
	
}
