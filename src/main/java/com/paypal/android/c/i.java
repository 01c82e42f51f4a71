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

/**
 * Base panel that shows a rounded gradient card in a scroll view over a half-transparent black
 * backdrop; addView puts children inside the card.
 */
public abstract class i extends RelativeLayout
{

	public abstract void a();
	
	private ScrollView a_3;
	private LinearLayout b_3 ;
	
	public i(Context context)
	{
		super(context);
		//give ourselves some padding
		this.setPadding(10, 10, 10, 10);
	
		this.setBackgroundColor(0x7F000000);
		
		// Runs from the constructor, so an override runs before any subclass fields are set.
		a(context);
	}
	
	protected void a(Context context){
		//setup the scrollview
		this.a_3 = new ScrollView(context);
		LayoutParams layout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		a_3.setLayoutParams(layout);
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFFFFFFF, 0xFFF0EDDB, 0xFFF0EDDB, 0xFFF0EDDB});
		gd.setCornerRadius(10);
		gd.setGradientRadius(10);
		a_3.setBackgroundDrawable(gd);
		// Stretches the content to at least the card height when it is short.
		a_3.setFillViewport(true);
		// Must call super, because this class's addView sends views into b_3, which is still null
		// here.
		super.addView(a_3);
		
		//create the linear layout, to hold the content 
		//of the UI
		b_3 = new LinearLayout(context);
		b_3.setOrientation(LinearLayout.VERTICAL);
		layout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		b_3.setLayoutParams(layout);
		b_3.setBackgroundColor(0x0);
		a_3.addView(b_3);
		
		//the bottom-left logo is added unless the server is 1
		if (PayPal.getInstance().get_server() !=  1){
			LinearLayout logoLayout = new LinearLayout(PayPalActivity.getInstance());
			layout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			logoLayout.setLayoutParams(layout);
			
			ImageView logo = new ImageView(PayPalActivity.getInstance());
			logo.setImageDrawable(com.paypal.android.a.b.a(58896, 10057));
			logoLayout.addView(logo);
			super.addView(logoLayout);
		}

	}
	
	@Override
	public void addView(View view){
		// Only this one-argument overload is redirected; other addView overloads still add to the
		// RelativeLayout itself.
		b_3.addView(view);
	}
	
	public abstract void b();
	
}
