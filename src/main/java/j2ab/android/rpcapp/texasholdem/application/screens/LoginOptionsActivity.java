/*
 * Lets the user pick how to sign in: a regular account login that opens LoginActivity in menu
 * mode, or a Facebook connect whose listener logs in with the Facebook token. The server's
 * ACCOUNT_INFO reply comes back through dataObjectReceiver, which stores it, records Facebook as
 * the login method when that path was taken, unsubscribes this screen and goes to the main menu.
 * The move is either immediate or follows a three-second loading dialog. The back key and the top
 * back button both return to LoginRegisterActivity.
 */
package j2ab.android.rpcapp.texasholdem.application.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nortezo.infra.protocol.IProtocolListener;
import com.nortezo.infra.protocol.dataobjects.AccountInfoData;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.protocol.ApplicationAPI;
import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;
import j2ab.android.rpcapp.utils.DataStoredManager;
import j2ab.android.rpcapp.utils.fb.ActivityRequestListener;

import java.util.Timer;
import java.util.TimerTask;

public class LoginOptionsActivity extends ApplicationActivity{

	Button regularBtn;
	ImageButton facebookBtn;	
	
	/**
	 * Set only by the Facebook button and never cleared. It tells dataObjectReceiver to save
	 * Facebook as the login method, with null name and password.
	 */
	private boolean useFacebook;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_reg_options_layout);
		
		//Translations
		DataStoredManager db = AppManager.getInstance().db;
		((TextView)findViewById(R.id.Title)).setText(db.getTranslation("LOGIN"));
		((TextView)findViewById(R.id.RegularDesc)).setText(db.getTranslation("ACCOUNT_LOGIN"));
		((TextView)findViewById(R.id.OrText)).setText(db.getTranslation("OR_TEXT"));
		((TextView)findViewById(R.id.FacebookDesc)).setText(db.getTranslation("FB_LOGIN"));
		
		//Button
		regularBtn = (Button)findViewById(R.id.BtnRegular);
		regularBtn.setText(db.getTranslation("LOGIN"));
		regularBtn.setOnClickListener(
			new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Intent reg = new Intent(mActivity, LoginActivity.class);
				reg.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_MENU);
				AppManager.getInstance().setActivity(mActivity,
						reg,
						null,
						null,
						true);
			}
		});
		facebookBtn = (ImageButton)findViewById(R.id.BtnFacebook);
		facebookBtn.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					useFacebook = true;
					// The listener passed here is the inner LoginRequestListener, whose actionFB
					// sends the token login.
					AppManager.getInstance().api.fbConnect(mActivity, new LoginRequestListener((IApplicationActivity)mActivity),true);
				}
			});
	}

	@Override
	public boolean dataObjectReceiver(DataObject obj) {
		DataTypes type = (DataTypes)obj.getType();
		DataStoredManager db = AppManager.getInstance().db;
		boolean isAccountImage = false;
		switch(type)
		{
		case ACCOUNT_INFO:
			AccountInfoData aid = (AccountInfoData)obj;
			if(useFacebook)
				db.saveLoginDetailes(null, null, ApplicationAPI.LOGIN_METHOD_FACEBOOK);
			
			// The returned flag picks the route: true goes straight to the main menu, false shows
			// a loading dialog and waits three seconds first.
			isAccountImage = db.setAccountInfoData(aid);
			// Unsubscribed before navigating, so later data objects no longer reach this finished
			// screen.
			AppManager.getInstance().api.unSubscribeListener(this);
			if(isAccountImage)
				AppManager.moveToMainMenu(this,this,false);
			else
			{
				// Show a loading dialog and move to the main menu after a short delay
				AppManager.getInstance().api.unSubscribeListener(this);
				startLoading(AppManager.getInstance().db.getTranslation("LOADING_DIALOG_TEXT"));
				httpTimer = new Timer();
				// TimerTask.run executes on the Timer's own background thread after the 3000 ms
				// delay, not on the UI thread.
				httpTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						stopLoading();
						AppManager.moveToMainMenu(mActivity,(IProtocolListener)mActivity,false);
					}
				}, 3000);
			}
			
			return true;
		default:
			// Every other data type falls back to the base ApplicationActivity handling.
			return super.dataObjectReceiver(obj);
		}
	}
	
	@Override
	protected void setBackScreenButton() {
		Button backBtn = (Button) findViewById(R.id.BackBtnTop);
		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					movePreviousScreen();
				}
			});
		}
	}
	
	/**
	 * Back opens LoginRegisterActivity in menu mode instead of taking the default back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			movePreviousScreen();
			return false;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
	
	private void movePreviousScreen(){
		Intent i = new Intent(this, LoginRegisterActivity.class);
		i.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_MENU);
		AppManager.getInstance().setActivity(this,i,this,null,true);
	}
	
	/**
	 * Completes the Facebook connect started by the Facebook button by logging in with the
	 * resulting token.
	 */
	public class LoginRequestListener extends ActivityRequestListener
	{
		public LoginRequestListener(IApplicationActivity activity) {
			super(activity);
		}

		@Override
		protected void actionFB() {
			ApplicationAPI api = AppManager.getInstance().api;
			String token = api.getFacebookToken();
			// With no token, no login request is sent and no ACCOUNT_INFO reply follows.
			if(token!=null)
				api.loginFB(token, 3, false);
		}	
	}
}
