/*
 * Lets the user replace the login e-mail. On creation it asks the Google login service for the
 * device accounts, and onActivityResult fills a drop-down with the valid addresses plus a final
 * "Other..." entry that swaps the drop-down for a free-text box. The login button validates
 * whichever of the two views is visible, stores the address in loginName and sends a login change.
 * loginName is shared state: the later ACCOUNT_INFO reply saves it as the new login, so
 * validateFields must run before that reply is handled. Back, by button or key, returns to the
 * login options screen in menu mode.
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

import com.google.android.googlelogin.GoogleLoginServiceHelper;
import com.nortezo.infra.protocol.IProtocolListener;
import com.nortezo.infra.protocol.dataobjects.AccountInfoData;
import com.nortezo.infra.protocol.dataobjects.DataObject;
import com.nortezo.infra.utils.AppGenUtils;
import com.nortezo.infra.utils.MyLog;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.protocol.ApplicationAPI;
import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;
import j2ab.android.rpcapp.utils.AppUtils;
import j2ab.android.rpcapp.utils.DataStoredManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Change login activity class. Manages changing the login e-mail.
 * 
 */

public class ChangeLoginActivity extends ApplicationActivity {

	/**
	 * Request code passed to getAccount and matched again in onActivityResult to recognise the
	 * account list reply.
	 */
	private static final int GET_ACCOUNT_RESULT = 1;

	EditText emailET;
	Spinner emailSpinner;
	ArrayAdapter<String> emailAdapter;
	
	/**
	 * Set only by validateFields, and read again when ACCOUNT_INFO arrives to store the new login
	 * details.
	 */
	private String loginName;

	/**
	 * Scratch holder reused for each translated label in onCreate.
	 */
	private String textTranslate;
	private Timer httpTimer;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_login_layout);

		DataStoredManager db = AppManager.getInstance().db;

		// Login text
		textTranslate = db.getTranslation("CHANGE_LOGIN_HEADER");
		TextView tv = (TextView) findViewById(R.id.LoginText);
		tv.setText(textTranslate);

		// Email text
		textTranslate = db.getTranslation("EMAIL");
		tv = (TextView) findViewById(R.id.EmailText);
		tv.setText(textTranslate);

		// Email edit box
		emailET = (EditText) findViewById(R.id.EmailEditText);
		emailET.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		// Email Spinner
		emailSpinner = (Spinner)findViewById(R.id.EmailDropDown);
		// Starts empty; entries are added only in onActivityResult once accounts come back.
		emailAdapter =  new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		emailSpinner.setAdapter(emailAdapter);
		emailAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		emailSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
			
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				TextView tv = (TextView)selectedItemView; 
				MyLog.printLog( this, "position = "+position+"  selectedItemView="+tv.getText() );
				// The last item is the "Other..." entry appended after the accounts, e.g. two
				// accounts give a count of 3, so position 2 hides the drop-down and shows the edit
				// box for typing an address.
				if(position == emailSpinner.getCount()-1){
					MyLog.printLog( this, "position = "+position+"  OTHER" );
					emailSpinner.setVisibility(View.GONE);
					emailET.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Login button
		textTranslate = db.getTranslation("BUTTON_LOGIN");
		Button btn = (Button) findViewById(R.id.BtnLogin);
		btn.setText(textTranslate);
		// Login button listener
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendMessages();
			}
		});

		textTranslate = db.getTranslation("BUTTON_BACK");
		btn = (Button) findViewById(R.id.btnBack);
		btn.setText(textTranslate);

		btn.setText(textTranslate);
		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				movePreviousScreen();
			}
		});
		
		
		try {
			// The account list arrives later through onActivityResult with GET_ACCOUNT_RESULT; a
			// failure here is only logged, leaving the views as the layout set them.
			GoogleLoginServiceHelper.getAccount(ChangeLoginActivity.this, GET_ACCOUNT_RESULT, true);
		} catch (Exception e) {
			MyLog.printException(this, e);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case GET_ACCOUNT_RESULT: {
				System.out.println( resultCode );
				// no result data when the account request was cancelled
				if (data == null || data.getExtras() == null) {
					break;
				}
				String key = "accounts";
				String[] accounts = data.getExtras().getStringArray(key);
				// With no accounts returned, neither view's visibility is changed.
				if(accounts != null && accounts.length > 0){
					ArrayList<String> emails = new ArrayList<String>();
					for (String email : accounts) {
						// Only entries passing the e-mail format check reach the drop-down.
						if (AppUtils.checkEmailFormat(email)) {
							MyLog.printLog( this, email );   
							emails.add(email);
						}
					}
					if(!emails.isEmpty()){
						for(int i = 0; i< emails.size(); i++){
							emailAdapter.add(emails.get(i));
						}
						// Must be added after the accounts, because the selection listener treats
						// the last position as "Other...".
						emailAdapter.add("Other...");
						emailAdapter.notifyDataSetChanged();
						emailET.setVisibility(View.GONE);
						emailSpinner.setVisibility(View.VISIBLE);
					}else{
						// No account had a valid address, so free-text entry is the only choice.
						emailSpinner.setVisibility(View.GONE);
						emailET.setVisibility(View.VISIBLE);
					}
					
				}
	
		}
			break;
		}
	}
	
	/**
	 * Sending Change login request to server
	 */
	private void sendMessages() {
		try {

			// validateFields also fills loginName, and the request goes out only when it returns
			// true; the server's reply is handled in dataObjectReceiver.
			if (validateFields()) {
				AppManager app = AppManager.getInstance();
				// Sends the previous login name, the new address and the previous password, so the
				// password itself is not changed.
				app.api.loginChange(app.api.getLastLoginName(), loginName,
						app.api.getLastLoginPass(), 3,
						false);
			}

		} catch (Exception e) {
			MyLog.printException(this, e);
		}
	}

	/**
	 * Move to the previous screen on back inside application or click on the
	 * back button
	 * */
	private void movePreviousScreen() {
		Intent i = new Intent(this, LoginOptionsActivity.class);
		// Tells the login options screen to open in menu mode.
		i.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_MENU);
		AppManager.getInstance()
				.setActivity(this, i, this, null, true);
	}

	/**
	 * Managing Activity responses from Server.
	 * 
	 * @param data - DataObject from any sender.
	 * @return Whether current DataObject consumed by this function or should be
	 *         passed forward to another subscribers
	 **/
	@Override
	public boolean dataObjectReceiver(DataObject data) {
		
		boolean consumed = false;
		final DataTypes type = (DataTypes) data.getType();
		DataStoredManager db = AppManager.getInstance().db;

		switch (type) {

			case ACCOUNT_INFO: {
				
				AccountInfoData newData = (AccountInfoData) data;
				// The new address is saved with the unchanged last password, using the regular
				// login method.
				db.saveLoginDetailes(loginName, AppManager.getInstance().api.getLastLoginPass(), ApplicationAPI.LOGIN_METHOD_REGULAR);
				// The returned flag decides whether the user image is already available or a delay
				// is needed below.
				boolean isAccountImage = db.setAccountInfoData(newData);
				// Do not want to listen other events
				AppManager.getInstance().api.unSubscribeListener(this);

				//if image was already downloaded
				if(isAccountImage){
					// moving to main menu
					AppManager.moveToMainMenu(this, this, false);
				}
				//need to download user image
				else{
					AppManager.getInstance().api.unSubscribeListener(this);
					startLoading(AppManager.getInstance().db.getTranslation("LOADING_DIALOG_TEXT"));
					//wait 3 seconds before moving on
					httpTimer = new Timer();
					// After 3000 ms the task, run on the timer's own thread, closes the loading
					// dialog and moves to the main menu.
					httpTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							stopLoading();
							// moving to main menu
							AppManager.moveToMainMenu(mActivity, (IProtocolListener) mActivity, false);
	
				        }
				    }, 3000);
				}
				 
				consumed = true;
			}
			break;

			default:
				// Any other data type is left to the base class, whose result becomes this
				// method's return value.
				consumed = super.dataObjectReceiver(data);
				break;
				
		} // switch

		return consumed;
	}

	/**
	 * Validating if all credentials were inserted
	 * 
	 * @return boolean - true credentials are correct and false else
	 **/
	private boolean validateFields() {

		boolean screen_name;
		boolean rv = false;

		StringBuffer error = new StringBuffer();
		MyLog.printLog(this, "validateFields() starting validtion");
		DataStoredManager db = AppManager.getInstance().db;

		// Checking screen name
		loginName=null;
		
		// The edit box wins when visible; if neither view is visible, loginName stays null and
		// validation fails.
		if(emailET.getVisibility() == View.VISIBLE){
			loginName = emailET.getText().toString();
		} else if (emailSpinner.getVisibility() == View.VISIBLE){
			loginName = ((TextView)emailSpinner.getSelectedView()).getText().toString(); 
		}
		
		// For example, an empty string or text without a valid e-mail format both mark the screen
		// name as invalid.
		if (loginName == null || loginName.length() == 0 || !AppGenUtils.checkEmailFormat(loginName)) {
			screen_name = false;
		} else {
			screen_name = true;
		}
				

		// Checking ScreenName
		if (!screen_name) {
			error.append(db.getTranslation("ERROR_SCREENNAME_EMPTY") + "\n");
			MyLog.printLog("validation", "Screen name : " + loginName);
		}
		
		if (error.length() > 0) {
			// Drops the trailing newline added after the message, so the toast shows just the
			// translated text.
			error.deleteCharAt(error.length() - 1);
			Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
		} else {
			rv = true;
		}

		return rv;
	}

	/**
	 * Back pressed application listener. Listening for back pressed and handle
	 * it.
	 * 
	 * @param keyCode
	 *            -key pressed on device.
	 * @param event
	 *            - inner event generated by device.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rv = false;
		// The key is read from the event rather than the keyCode argument; back navigates away and
		// returns false, while other keys go to the base class.
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				movePreviousScreen();
				break;
			default:
				rv = super.onKeyDown(keyCode, event);
				break;
		}

		return rv;
	}
}
