/*
 * Offers two ways to register, a regular form or Facebook, with every label taken from the
 * translation store, and sends the server's account reply on to the main menu. The regular button
 * opens RegistrationActivity in menu mode. The Facebook button sets useFacebook and starts a
 * Facebook connect whose listener passes the token to registerFB. When an ACCOUNT_INFO object
 * arrives, dataObjectReceiver stores it, records Facebook as the login method if that path was
 * taken, stops listening and moves on. Back, from either the key or the top button, returns to
 * LoginRegisterActivity.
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

public class RegistrationOptionsActivity extends ApplicationActivity{
	
	Button regularBtn;
	private ImageButton facebookBtn;
	/**
	 * Only the Facebook button sets this. dataObjectReceiver reads it to decide whether to save
	 * the Facebook login method, so a regular registration leaves it false.
	 */
	private boolean useFacebook;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_reg_options_layout);
		DataStoredManager db  = AppManager.getInstance().db;
		
		TextView title = (TextView)findViewById(R.id.Title);
		title.setText(db.getTranslation("REGISTER"));
		
		TextView tvRegular = (TextView)findViewById(R.id.RegularDesc);
		tvRegular.setText(db.getTranslation("REGULAR_REGISTER"));
		
		TextView or = (TextView)findViewById(R.id.OrText);
		or.setText(db.getTranslation("OR_TEXT"));
		
		TextView tvFB = (TextView)findViewById(R.id.FacebookDesc);
		tvFB.setText(db.getTranslation("FB_REGISTER"));
		
		regularBtn = (Button)findViewById(R.id.BtnRegular);
		regularBtn.setText(db.getTranslation("REGISTER"));
		regularBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent reg = new Intent(mActivity, RegistrationActivity.class);
				reg.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_MENU);
				AppManager.getInstance().setActivity(mActivity, reg, null, null,  true);
				
			}
		});
		
		facebookBtn = (ImageButton)findViewById(R.id.BtnFacebook);
		facebookBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				useFacebook = true;
				// The RegisterRequestListener passed here carries the actionFB override, which
				// sends the Facebook token to the server as a registration.
				AppManager.getInstance().api.fbConnect(mActivity, new RegisterRequestListener((IApplicationActivity) mActivity), true);
			}
		});
				
	}
	
	@Override
	public boolean dataObjectReceiver(DataObject obj) {
		boolean added;
		DataTypes type = (DataTypes)obj.getType();
		
		DataStoredManager db = AppManager.getInstance().db;
		
		switch (type) {
		
			case ACCOUNT_INFO:
				added = true;
				AccountInfoData aid = (AccountInfoData)obj;
				// Name and password are passed as null because a Facebook login is stored by
				// method alone.
				if(useFacebook)
					db.saveLoginDetailes(null, null, ApplicationAPI.LOGIN_METHOD_FACEBOOK);
				// The boolean returned here picks the path. True goes straight to the main menu.
				// False shows a loading dialog and waits 3000 ms on a Timer before moving on.
				boolean isAccountImage = db.setAccountInfoData(aid);
				AppManager.getInstance().api.unSubscribeListener(this);
				if(isAccountImage)
					AppManager.moveToMainMenu(this, this, false);
				else
				{
					
					AppManager.getInstance().api.unSubscribeListener(this);
					this.startLoading(AppManager.getInstance().db.getTranslation("LOADING_DIALOG_TEXT"));
					 httpTimer = new Timer();
					httpTimer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							stopLoading();
							AppManager.moveToMainMenu(mActivity, (IProtocolListener)mActivity, false);
						}
					}, 3000);
				}
				break;
			
			// Any type other than ACCOUNT_INFO goes to the base class, and its return value is
			// passed back unchanged.
			default:
				added = super.dataObjectReceiver(obj);
				break;
		}
		return added;
	}
	
	@Override
	protected void setBackScreenButton()
	{
		Button backBtn = (Button) findViewById(R.id.BackBtnTop);
		if (backBtn != null)
		{
			backBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					movePreviousScreen();
				}
			});
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back reports false (not handled) even though the screen switch has already been
			// started.
			handled = false;
			movePreviousScreen();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * The top back button and the hardware back key both use this path, so they lead to the same
	 * screen in menu mode.
	 */
	private void movePreviousScreen()
	{
		Intent intent = new Intent(this, LoginRegisterActivity.class);
		intent.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_MENU);
		AppManager.getInstance().setActivity(this, intent, this, null, true);

	}
	
	/**
	 * Links the Facebook connect flow to server registration. The base class is given this
	 * activity, and only the Facebook action is overridden.
	 */
	public class RegisterRequestListener extends ActivityRequestListener
	{

		public RegisterRequestListener(IApplicationActivity activity )
		{
			super(activity);
		}

		@Override
		protected void actionFB()
		{
			ApplicationAPI api = AppManager.getInstance().api;
			String token = ((ApplicationAPI)api).getFacebookToken();
			// With no token, nothing is sent and registration does not start.
			if (token != null) 
				api.registerFB(token);
		}

	}

}
