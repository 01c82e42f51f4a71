/*
 * Runs a one-pick chest game: the player taps one of five buttons, which asks the server for a
 * lottery draw through the shared API. The reply comes back through dataObjectReceiver. If it
 * carries a positive amount, the tapped chest plays a box animation on the UI thread. When that
 * animation ends, the chest is shown opened, the title shows the won amount and a back button
 * appears. Selection state is kept in fields shared by the click listener and the receiver.
 */
package j2ab.android.rpcapp.texasholdem.application.screens;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.LotteryDrawData;
import j2ab.android.rpcapp.utils.DataStoredManager;

public class MiniGameActivity extends ApplicationActivity{

	/**
	 * Set true in onCreate and cleared on the first tap; nothing shown sets it back, so each
	 * screen sends at most one draw request.
	 */
	private boolean canSelect;
	/**
	 * Remembers the tapped chest so the later, asynchronous draw reply knows which view to
	 * animate.
	 */
	private View selectedLotteryView;
	
	private TextView titleText;
	private ImageView titleImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mini_game);
		findViewById(R.id.ImageButton1).setOnClickListener(new MyOnClickListener());
		findViewById(R.id.ImageButton2).setOnClickListener(new MyOnClickListener());
		findViewById(R.id.ImageButton3).setOnClickListener(new MyOnClickListener());
		findViewById(R.id.ImageButton4).setOnClickListener(new MyOnClickListener());
		findViewById(R.id.ImageButton5).setOnClickListener(new MyOnClickListener());

		titleText = ((TextView) findViewById(R.id.TitleText));
		titleImage =  ((ImageView)findViewById(R.id.TitleImage));
		
		this.canSelect = true;
		
		AdView ad = (AdView) findViewById(R.id.ad);
		ad.setRequestInterval(15);
		
		// Fades the ad from transparent to opaque over 400 ms.
		AlphaAnimation alpha = new AlphaAnimation(0,1);
        alpha.setDuration(400);
        alpha.setFillAfter(true); // Tell it to persist after the animation ends
        alpha.setInterpolator(new AccelerateInterpolator());
        ad.setAnimation(alpha);
	}
	
	private class MyOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			if(canSelect)
			{
				// Cleared before the request so further taps, including a repeat tap on the same
				// chest, are ignored while the reply is pending and afterwards.
				canSelect = false;
				selectedLotteryView = v;
				AppManager.getInstance().api.getLotteryDraw();
			}
		}
	};

	@Override
	public boolean dataObjectReceiver(DataObject data) {
		
		DataTypes type = (DataTypes)data.getType();
		
		switch(type)
		{
		case LOTTERY_DRAW:
			{
				final LotteryDrawData ldd = (LotteryDrawData)data;
				
				// An amount of zero or less starts no animation, yet the reply still counts as
				// handled and selection stays locked.
				if(ldd.amount > 0)
				{
					// The reply may arrive off the UI thread, so view work is posted through
					// runOnUiThread.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(selectedLotteryView != null)
								startLottery(selectedLotteryView, ldd.amount);
							
						}
					});
				}
				
				// LOTTERY_DRAW is consumed here and not passed to the base receiver.
				return true;
			}
		}
		
		// Every other type falls through to the base handling.
		return super.dataObjectReceiver(data);
	}

	private void startLottery(final View v, final int amount)
	{
		Animation progress = AnimationUtils.loadAnimation(mActivity, R.anim.mini_game_box_anim);
		progress.setAnimationListener(new Animation.AnimationListener()
		{
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// All result UI waits until the box animation finishes, so the win is revealed
				// only after it plays.
				DataStoredManager dbManager = AppManager.getInstance().db;
				
				View selectView = (View)v;
				
				selectView.setBackgroundResource(R.drawable.mini_game_chest_opened);
				Button closeBtn = ((Button)findViewById(R.id.BtnLeave));
				closeBtn.setText(dbManager.getTranslation("BUTTON_BACK"));
				// Replaces the button's listener so tapping it now closes this screen.
				closeBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				
				TextView leaveText = ((TextView)findViewById(R.id.LeaveText));
				leaveText.setText(dbManager.getTranslation("MINI_GAME_LEAVE_TEXT"));
				
				closeBtn.setVisibility(View.VISIBLE);
				leaveText.setVisibility(View.VISIBLE);
				
				titleImage.setImageResource(R.drawable.mini_game_title2);
				
				String text = dbManager.getTranslation("MINI_GAME_YOU_WON");
				// If the translation contains #Amount# and the amount is 500, the title shows 500
				// in that place.
				text = text.replace("#Amount#", Integer.toString(amount));
				titleText.setText(text);
				
			}
		});
		v.startAnimation(progress);
	}
}
