/*
 * Login screen that collects an email and password, validates them, and sends either a regular
 * login or a Facebook-associated login through the shared application API, chosen by a mode read
 * from the launching intent. onCreate fills the labels from stored translations and, in regular
 * mode, asks the Google login helper for the device's accounts. onActivityResult turns the
 * returned accounts into a spinner whose last entry, "Other...", swaps to a free-text field.
 * validateFields must run before sendMessages, because it stores loginName and pass in fields that
 * dataObjectReceiver later saves once account info arrives. The back button and the back key both
 * return to the login options screen.
 */
package j2ab.android.rpcapp.texasholdem.application.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.google.android.googlelogin.GoogleLoginServiceHelper;
import com.nortezo.infra.logic.Action;
import com.nortezo.infra.protocol.IProtocolListener;
import com.nortezo.infra.protocol.dataobjects.AccountInfoData;
import com.nortezo.infra.protocol.dataobjects.DataObject;
import com.nortezo.infra.utils.MyLog;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.protocol.ApplicationAPI;
import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;
import j2ab.android.rpcapp.utils.AppUtils;
import j2ab.android.rpcapp.utils.DataStoredManager;
import j2ab.android.rpcapp.utils.fb.SessionStore;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends ApplicationActivity {

	/**
	 * Request code passed to GoogleLoginServiceHelper.getAccount and matched again in
	 * onActivityResult.
	 */
	private static final int GET_ACCOUNT_RESULT = 1;
	/**
	 * Intent extra read in onCreate; when it is absent, the screen falls back to
	 * LOGIN_MODE_REGULAR.
	 */
	public static final String KEY_LOGIN_MODE = "LoginMode";
	public static final int LOGIN_MODE_REGULAR = 0;
	public static final int LOGIN_MODE_ASSOCIATE = 1;
	private EditText passwordET;
	Spinner emailSpinner;
	ArrayAdapter<String> emailAdapter;
	EditText emailET;
	/**
	 * Set by validateFields and reused by sendMessages and by dataObjectReceiver when saving login
	 * details; it holds the value from the most recent validation.
	 */
	private String loginName;
	private String pass;
	private int loginMode;
	/**
	 * Created only in associate mode, so it stays null in regular mode.
	 */
	Facebook mFacebook;
	private Timer httpTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		
		// Any value other than the two known modes leaves the header text null and skips both
		// setup branches below.
		loginMode = getIntent().getIntExtra(KEY_LOGIN_MODE, LOGIN_MODE_REGULAR);

		String textTranslate = null;
		DataStoredManager db = AppManager.getInstance().db;

		switch (loginMode) {

		case LOGIN_MODE_REGULAR:
			// set texts
			textTranslate = db.getTranslation("LOGIN_HEADER");
			break;

		case LOGIN_MODE_ASSOCIATE:
			// set texts
			textTranslate = db.getTranslation("ASSOCIATE_LOGIN_HEADER");
			break;
		}

		((TextView) findViewById(R.id.LoginText)).setText(textTranslate);		
		
		// set TextView "email"
		textTranslate = db.getTranslation("EMAIL");
		((TextView) findViewById(R.id.EmailText)).setText(textTranslate);
		
		//set emailET EditText
		emailET = (EditText) findViewById(R.id.EmailEditText);
		emailET.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		//set emailSPinner - dropdown list
		emailSpinner = (Spinner) findViewById(R.id.EmailDropDown);

		// set Text "Enetr Password"
		textTranslate = db.getTranslation("ENETR_PASSWORD");
		((TextView) findViewById(R.id.PasswordText)).setText(textTranslate);

		// set EditText "Password"
		passwordET = (EditText) findViewById(R.id.PasswordEditText);
		passwordET.setImeOptions(EditorInfo.IME_ACTION_DONE);

		// set ForgotPasswor"
		textTranslate = db.getTranslation("BUTTON_FORGOT_PASSWORD");

		Button forgot = (Button) findViewById(R.id.ForgotPasswordText);
		forgot.setText(textTranslate);

		forgot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mActivity, ForgotPasswordActivity.class);
				i.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_MENU);
				AppManager.getInstance().setActivity(mActivity, i,
						(IProtocolListener) mActivity, null, false);
			}
		});

		// Set Login
		textTranslate = db.getTranslation("BUTTON_LOGIN");

		Button login = (Button) findViewById(R.id.BtnLogin);
		login.setText(textTranslate);

		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMessages();
			}
		});

		// Set Back
		textTranslate = db.getTranslation("BUTTON_BACK");

		Button back = (Button) findViewById(R.id.btnBack);
		back.setText(textTranslate);

		back.setText(textTranslate);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				movePreviousScreen();
			}
		});

		// Only regular mode builds the spinner adapter, so emailAdapter stays null in associate
		// mode.
		switch (loginMode) {

		case LOGIN_MODE_REGULAR:
			emailAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item);

			emailSpinner.setAdapter(emailAdapter);

			emailAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			emailSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parentView,
						View selectedItemView, int position, long id) {
					
					TextView tv = (TextView) selectedItemView;
					MyLog.printLog(this, "position = " + position + "  selectedItemView=" + tv.getText());
					// The last entry is always the "Other..." item appended after the accounts.
					// With two accounts, the count is 3, and choosing position 2 hides the spinner
					// and shows the text field.
					if (position == ( emailSpinner.getCount() - 1)) {
						MyLog.printLog(this,"position = " + position  + "  OTHER");

						emailSpinner.setVisibility(View.GONE);
						emailET.setVisibility(View.VISIBLE);
						emailET.requestFocus();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
				}
			});

			// A failing account lookup is only logged, so the screen keeps the email field
			// visibility its layout starts with.
			try {
				GoogleLoginServiceHelper.getAccount(this, GET_ACCOUNT_RESULT, true);
			} catch (Exception e) {
				MyLog.printException(this, e);
			}

			break;
			
		case LOGIN_MODE_ASSOCIATE:
			mFacebook = new com.facebook.android.Facebook();
			SessionStore.restore(mFacebook, this);
			break;
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results without extras are ignored; resultCode is printed but never checked.
		if (requestCode == GET_ACCOUNT_RESULT && data != null && data.getExtras() != null) {
			System.out.println(resultCode);

			final String ACCOUNTS = "accounts";
			String[] accounts = data.getExtras().getStringArray(ACCOUNTS);
			
			// When the array is null or empty, neither field's visibility is changed.
			if (accounts != null && accounts.length > 0) {
				ArrayList<String> list = new ArrayList<String>();
				// Entries rejected by AppUtils.checkEmailFormat are dropped; if none remain, the
				// text field is shown instead of the spinner.
				for (String email : accounts) {
					if (AppUtils.checkEmailFormat(email)) {
						MyLog.printLog(this, email);
						list.add(email);
					}
				}

				if (!list.isEmpty()) {
					for (int i = 0; i < list.size(); i++) {
						// emailAdapter is non-null here because GET_ACCOUNT_RESULT is requested
						// only in regular mode.
						emailAdapter.add(list.get(i));
					}

					emailAdapter.add("Other...");
					emailAdapter.notifyDataSetChanged();
					
					emailET.setVisibility(View.GONE);
					emailSpinner.setVisibility(View.VISIBLE);
				}else{
					emailSpinner.setVisibility(View.GONE);
					emailET.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Does nothing when validation fails, since validateFields has already shown a toast. An
	 * associate login sends the Facebook access token along with the credentials. If the stored
	 * session is no longer valid, a popup is shown whose action returns to the previous screen.
	 */
	private void sendMessages() {

		if (validateFields()) {

			AppManager app = AppManager.getInstance();
			
			switch (loginMode) {
			case LOGIN_MODE_REGULAR:
				app.api.login(loginName, pass, ApplicationAPI.INIT_CODE_MANUALLY_LOGIN, false);
				break;
				
			case LOGIN_MODE_ASSOCIATE:
				if (mFacebook.isSessionValid()) 
					app.api.loginAssociate(mFacebook.getAccessToken(), loginName, pass, ApplicationAPI.INIT_CODE_MANUALLY_LOGIN, false);
				else
					showPopUp(null, "please Re-login to Facebook", null, "Back",
							new Action(false) {

								@Override
								protected boolean runAction() {
									movePreviousScreen();
									return false;
								}
							}, null, null);
			}
		}
	}
	
	
	
	private void movePreviousScreen(){
		// Returns to LoginOptionsActivity in menu mode; the back button, the back key and the
		// Facebook popup all use this.
		Intent i = new Intent(this, LoginOptionsActivity.class);
		i.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_MENU);
		AppManager.getInstance().setActivity(this, i , this, null, true);
	}


	/**
	 * Handles ACCOUNT_INFO and passes every other type to the superclass. It saves the credentials
	 * captured by the last validation, together with a login method derived from the mode. It then
	 * stores the account info and stops listening. When setAccountInfoData returns true, it moves
	 * straight to the main menu. Otherwise it shows a loading dialog and moves on after a 3000 ms
	 * timer.
	 */
	@Override
	public boolean dataObjectReceiver(DataObject dataObj) {

		boolean res = true;

		DataTypes type = (DataTypes) dataObj.getType();
		DataStoredManager db = AppManager.getInstance().db;

		switch (type) {

		case ACCOUNT_INFO:
			AccountInfoData aid = (AccountInfoData) dataObj;

			db.saveLoginDetailes(loginName, pass, loginMode == LOGIN_MODE_REGULAR ? ApplicationAPI.LOGIN_METHOD_REGULAR : ApplicationAPI.LOGIN_METHOD_FACEBOOK);

			boolean isAccountImage = db.setAccountInfoData(aid);

			AppManager.getInstance().api.unSubscribeListener(this);

			if (isAccountImage) {
				AppManager.moveToMainMenu(this, this, false);
			} else {
				AppManager.getInstance().api.unSubscribeListener(this);
				startLoading(AppManager.getInstance().db
						.getTranslation("LOADING_DIALOG_TEXT"));

				// Schedule the timer.
				httpTimer = new Timer();
				// The TimerTask runs on the Timer's own thread, not on the UI thread.
				httpTimer.schedule(new TimerTask() {
					@Override
					public void run() {

						stopLoading();
						AppManager.moveToMainMenu(mActivity,
								(IProtocolListener) mActivity, false);
					}
				}, 3000);
			}

			break;

		default:
			res = super.dataObjectReceiver(dataObj);
		}

		return res;
	}

	/**
	 * Reads the login name from whichever of the text field and spinner is visible, checking the
	 * text field first; if neither is visible, loginName stays null and is reported as empty. Each
	 * error message is appended with a trailing newline.
	 */
	private boolean validateFields() {

		// In case that validation Failed we will point from where to take the
		// text error.

		StringBuffer error = new StringBuffer();
		MyLog.printLog(this, "validateFields() starting validtion");
		DataStoredManager db = AppManager.getInstance().db;

		// validate for empty login name
		loginName = null;

		if (emailET.getVisibility() == View.VISIBLE)
			loginName = emailET.getText().toString();
		else if (emailSpinner.getVisibility() == View.VISIBLE)
			loginName = ((TextView) emailSpinner.getSelectedView()).getText().toString();

		// The log prints length 0 when the name is null, avoiding a call on null.
		if (loginName == null || loginName.length() == 0) {
			error.append(db.getTranslation("ERROR_EMAIL_EMPTY") + "\n");
			MyLog.printLog("validation",
					"Screen name : " + (loginName == null ? 0 : loginName.length()));
		}

		// validate password
		pass = passwordET.getText().toString();

		// A four-character password such as "abcd" fails; "abcde" passes.
		if (pass.length() < 5) {
			error.append(db.getTranslation("ERROR_PASSWORD_INVALID") + "\n");
			MyLog.printLog("validation", "Password : " + pass.length());
		}

		// Only the final trailing newline is removed before the toast, so two errors "A\nB\n"
		// display as "A\nB".
		if (error.length() > 0) {
			Toast.makeText(this,
					error.deleteCharAt(error.length() - 1).toString(), Toast.LENGTH_LONG).show();

			return false;
		}
		
		return true;
	}
	
	/**
	 * The back key returns to the login options screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the login options screen and returns false without calling
		// super.onKeyDown.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			movePreviousScreen();
			return false;
		}
			
		return super.onKeyDown(keyCode, event);
	}
	
}
