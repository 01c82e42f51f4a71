package j2ab.android.rpcapp.texasholdem.application.screens;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.googlelogin.GoogleLoginServiceHelper;
import com.nortezo.infra.protocol.dataobjects.AccountInfoData;
import com.nortezo.infra.protocol.dataobjects.DataObject;
import com.nortezo.infra.utils.MyLog;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.protocol.ApplicationAPI;
import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.ButtonData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.ServerErrorData;
import j2ab.android.rpcapp.utils.AppUtils;
import j2ab.android.rpcapp.utils.DataStoredManager;

import java.util.ArrayList;

/**
 * Registration screen. It checks the form locally, sends the registration to the server, shows
 * server registration errors with a focus hint, and on ACCOUNT_INFO stores the login and opens
 * image selection.
 */
public class RegistrationActivity extends ApplicationActivity {

	private static final int GET_ACCOUNT_RESULT = 1;
    protected static final int  	MSG_INVALID_FIELDS      = 0;
    public static final String      HASH_KEY_INVALID_FIELDS = "InvalidFields";
    
	EditText emailET;
	EditText screenNameET;
	EditText passwordET;
	EditText repasswordET;
	
	RadioGroup genderRadio;
	
	String textTranslate;
	String email;
	String scName;
	String pass;
	String gender;

    Handler mHandler;
    
    Spinner emailSpinner;
    ArrayAdapter<String> emailAdapter;
        
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.registration_layout);
		DataStoredManager db = AppManager.getInstance().db;
		
		// set title
		textTranslate = db.getTranslation("REGISTRATION_TITLE");
		TextView registration_title = (TextView)findViewById(R.id.TitleText);
		registration_title.setText(textTranslate);

		// set text for email
		textTranslate = db.getTranslation("EMAIL");
		TextView email = (TextView)findViewById(R.id.EmailText);
		email.setText(textTranslate);
		// after entering email, rather than hitting the button,
		// make the return button an accept button
		emailET = (EditText)findViewById(R.id.EmailEditText);
		emailET.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		// create spinner object in case there are accounts on the device
		emailSpinner = (Spinner) findViewById(R.id.EmailDropDown);
	    
	    emailAdapter = new ArrayAdapter<String>(this,
	    		android.R.layout.simple_spinner_item);
        emailSpinner.setAdapter(emailAdapter);

	    emailAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    emailSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
	        	
	        	TextView tv = (TextView)selectedItemView;
	            MyLog.printLog(this, "position = " + position + "  selectedItemView=" + tv.getText());
	            
	            // "other" is the last index in the spinner adapter
	            // if other is selected then toggle the view to an edit text
	            if (position == (emailSpinner.getCount() - 1)) {
	                MyLog.printLog(this, "position = " + position +  "  OTHER");
	                // After this the spinner is hidden, so validateFields reads the edit text and
	                // never reads the "Other..." entry as an email.
	                emailSpinner.setVisibility(View.GONE);
	                emailET.setVisibility(View.VISIBLE);
	                emailET.requestFocus();
	            }
	            
	        }

	        public void onNothingSelected(AdapterView<?> parentView) {
	        }

	    });
		
	    // maintain the radio group object for validation
		genderRadio = (RadioGroup)findViewById(R.id.GenderRadio);
		
		// set text for gender
	    textTranslate = db.getTranslation("GENDER");
		TextView gender = (TextView)findViewById(R.id.GenderText);
		gender.setText(textTranslate);
		
		// set text for male radio button
	    textTranslate = db.getTranslation("GENDER_MALE");
		TextView male = (TextView)findViewById(R.id.Male);
		male.setText(textTranslate);
		
		// set text for female radio button
		textTranslate = db.getTranslation("GENDER_FEMALE");
		TextView female = (TextView)findViewById(R.id.Female);
		female.setText(textTranslate);
		
		// set text for screen name edit field
		textTranslate = db.getTranslation("SCREEN_NAME");
		TextView screenName = (TextView)findViewById(R.id.ScreenNameText);
		screenName.setText(textTranslate);
		
		// after entering the screen name, rather than hitting the button,
		// make the return button an accept button
		screenNameET = (EditText)findViewById(R.id.ScreenNameEditText);
		screenNameET.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		// set text for password name edit field
		textTranslate = db.getTranslation("PASSWORD_NAME");
		TextView password = (TextView)findViewById(R.id.PasswordText);
		password.setText(textTranslate);	
		// after entering password, rather than hitting the button,
		// make the return button an accept button
		passwordET = (EditText)findViewById(R.id.PasswordEditText);
		passwordET.setImeOptions(EditorInfo.IME_ACTION_DONE);
		

		// set text for re-password name edit field
		textTranslate = db.getTranslation("RE_PASSWORD_NAME");
		TextView repassword = (TextView)findViewById(R.id.RepasswordText);
		repassword.setText(textTranslate);
		// after entering re-password, rather than hitting the button,
		// make the return button an accept button
		repasswordET = (EditText)findViewById(R.id.RepasswordEditText);	
		repasswordET.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		// set text for register button
	    textTranslate = db.getTranslation("BUTTON_REGISTER");
		Button registerButton = (Button)findViewById(R.id.btnRegister);
		registerButton.setText(textTranslate);
		Button btnRegister = (Button)findViewById(R.id.btnRegister);
		btnRegister.setText(textTranslate);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// first validate the fields
				if (validateFields()) {
					// if all is good, send the registration data to the server
                    MyLog.printLog(this, "Sending registration message");
                    // The local TextViews named email and gender in onCreate hide the fields of
                    // the same names, so the fields must be qualified here. scName and pass were
                    // just set by validateFields.
                    AppManager.getInstance().api.register(scName, pass,
                            RegistrationActivity.this.email, RegistrationActivity.this.gender);
				}
				
			}
		});
		
		// set text for back button
	    textTranslate = db.getTranslation("BUTTON_BACK");
		Button backButton = (Button)findViewById(R.id.btnBack);
		backButton.setText(textTranslate);
		Button btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setText(textTranslate);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// move to the previous screen
				movePreviousScreen();
			}
		});

        // Created in onCreate, so focus changes posted from dataObjectReceiver run on the thread
        // that made this handler, whichever thread delivers the data object.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle hashBundle = msg.getData();
                switch (msg.what) {
                    case MSG_INVALID_FIELDS :
                        if (hashBundle != null) {
                            int[] fieldTypes = hashBundle.getIntArray(HASH_KEY_INVALID_FIELDS);
                            // focus the first field the server rejected
                            switch (fieldTypes[0]) {
                                case 1 :
                                    screenNameET.requestFocus();
                                    break;
                                case 2 :
                                    passwordET.requestFocus();
                                    break;
                                case 3 :
                                    emailET.requestFocus();
                                    break;
                                case 4 :
                                    genderRadio.requestFocus();
                                    break;
                            }
                        }
                        break;
                }
             }
        };
        
        // ask for the device's accounts to offer their emails
        try { 
        	// If the account lookup throws, the error is only logged and the email edit text from
        	// the layout stays the input.
        	GoogleLoginServiceHelper.getAccount(this, GET_ACCOUNT_RESULT, true); 
        } catch (Exception e) { 
        	MyLog.printException(this, e); 
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // Check which request we're responding to
	    if (requestCode == RegistrationActivity.GET_ACCOUNT_RESULT) {
	        System.out.println(resultCode);
	        String key = "accounts";
	        // a picker left without a choice answers with no intent
	        String[] emails = data != null ? data.getStringArrayExtra(key) : null;
	        
	        // if there are emails, load them into the spinner
	        if (emails != null && emails.length > 0) {
	            
	        	ArrayList<String> emailStrings = new ArrayList<String>();
	            for (String email : emails) {
	            	// Only well-formed addresses are offered. For example, three accounts with two
	            	// valid emails give a spinner of three entries, with "Other..." at index 2.
	            	if (AppUtils.checkEmailFormat(email)) {
	            		MyLog.printLog(this, email);
	            		emailStrings.add(email);
	            	}
	            }
	            
	            // check if the list has any emails and if so load them
	            if (!emailStrings.isEmpty() ) {
	            	
	            	for (int i = 0; i < emailStrings.size(); ++i) {
	            		emailAdapter.add(emailStrings.get(i));
	            	}
	            	
	            	// add a final entry for "other"
	            	// this will toggle to the editText
	            	emailAdapter.add("Other...");
	            	
	            	emailAdapter.notifyDataSetChanged();
	            	emailET.setVisibility(View.GONE);
	            	emailSpinner.setVisibility(View.VISIBLE);
	            }
	            else {
	            	// no emails - no spinner display the edit text
	            	emailSpinner.setVisibility(View.GONE);
	            	emailET.setVisibility(View.VISIBLE);
	            }
	        }
	    }
	}
	@Override
	protected void setBackScreenButton() {
		Button backBtn = (Button) findViewById(R.id.BackBtnTop);
		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// move to the previous screen
					movePreviousScreen();
				}
			});
		}
	}
	
	/**
	 * move to the previous screen
	 */
	private void movePreviousScreen() {

		// The hardware back key, the top back button and the bottom back button all lead here,
		// back to the registration options screen.
		Intent i = new Intent(this, RegistrationOptionsActivity.class);
		i.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_MENU);
		AppManager.getInstance().setActivity(this, i, this, null, true);
	}
	
	@Override
	public boolean dataObjectReceiver(DataObject obj) {
		boolean retVal = false;
		DataTypes type = (DataTypes) obj.getType();
		Intent iScreen = null;
		DataStoredManager db = AppManager.getInstance().db;
		
		switch (type) {
		case SERVER_ERROR:
			ServerErrorData sed = (ServerErrorData)obj;
			// Only registration errors are handled here. Other server errors go to the base class.
			if (sed.code == ServerErrorData.ErrorCodes.REGISRATION) {
				ButtonData bt1 = null,
						bt2 = null;
				if (sed.buttons != null) {
					// Only the first two server buttons are used and the rest are ignored. With no
					// buttons, the popup gets a translated OK label with no action.
					for (int i = 0 ; i < sed.buttons.length ; i++) {
						switch (i) {
							case 0 : bt1 = sed.buttons[i];
									break;
							case 1 : bt2 = sed.buttons[i];
									break;
							default: 
									break;
						}
					}
				}
				showPopUp(null, sed.message, sed.url, 
								bt1 != null ? bt1.text : db.getTranslation("BUTTON_OK"), 
								bt1 != null ? bt1.getAction(this) : null, 
								bt2 != null ? bt2.text : null, 
								bt2 != null ? bt2.getAction(this) : null);
                // The focus hint is sent after the popup is requested, through mHandler.
                if (sed.invalidFields.length > 0) {
                    Message msg = new Message();
                    msg.what = MSG_INVALID_FIELDS;
                    Bundle bundle = new Bundle();
                    bundle.putIntArray(HASH_KEY_INVALID_FIELDS, sed.invalidFields);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
				retVal = true;
			} else {
				retVal = super.dataObjectReceiver(obj);
			}
			break;
		case ACCOUNT_INFO:
			// email and pass hold the values from the last successful validateFields call. They
			// are saved before switching to the next screen.
			db.saveLoginDetailes(email,pass,ApplicationAPI.LOGIN_METHOD_REGULAR);
			db.setAccountInfoData((AccountInfoData)obj);
			
			// The registration flow continues on the image selection screen in menu mode and
			// MODE_SELECT.
			iScreen=new Intent(this, ImageSelectionActivity.class);
			iScreen.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_MENU);
			iScreen.putExtra(ImageSelectionActivity.INTENT_KEY_SCREEN_MODE, ImageSelectionActivity.MODE_SELECT);
			AppManager.getInstance().setActivity(this, iScreen, this, null, true);
			retVal = true;
			break;
		default:
			retVal = super.dataObjectReceiver(obj);
		}		
		
		return retVal;
	}
	
	/**
	 * validate data
	 * @return true if the email is valid, the screen name is not empty,
	 * the password has at least 5 characters and matches the re-entered password
	 * and a gender is selected; otherwise false is returned and the errors are displayed
	 */
	private boolean validateFields() {
		boolean retVal = true;
		
		int checkedRadioId, 
		maleId ;
		
		StringBuffer error = new StringBuffer();
		MyLog.printLog("validation","starting validtion");		
		
		DataStoredManager db = AppManager.getInstance().db;
				
		// Reset first so a value from an earlier attempt cannot pass when neither email view is
		// visible.
		email = null;
		
		// check if the email was entered to the spinner or the edit text view
		if (emailET.getVisibility() == View.VISIBLE) {
			email =emailET.getText().toString();
		}
		else if (emailSpinner.getVisibility() == View.VISIBLE) {
			email = ((TextView) emailSpinner.getSelectedView()).getText().toString();
		}
		
		if ( (email == null) ||
			 (email.length() == 0) ||
		         (!AppUtils.checkEmailFormat(email))) {
			error.append(db.getTranslation("ERROR_EMAIL_INCORRECT") + '\n');
			MyLog.printLog("validation","email : " + email );
		}
		
		scName = screenNameET.getText().toString();
		if (scName.length() == 0){
			error.append(db.getTranslation("ERROR_SCREENNAME_EMPTY") + '\n');
			MyLog.printLog("validation","Screen name : " + scName);
		}
		
		pass = passwordET.getText().toString();
		// A password shorter than 5 characters is rejected. The match with the re-entered password
		// is only checked once the length passes, so at most one password error is shown.
		if (pass.length() < 5) {
			error.append(db.getTranslation("ERROR_PASSWORD_INVALID") + '\n');
			MyLog.printLog("validation","Password : " + pass.length());
		}else{
			String rePass = repasswordET.getText().toString();
			if(! rePass.equals(pass)){
				error.append(db.getTranslation("ERROR_PASSWORD_MISMATCH") + '\n');
				MyLog.printLog("validation","match: passwords differ");
			}
		}
		
		checkedRadioId = genderRadio.getCheckedRadioButtonId();
		if (checkedRadioId == -1) {
			// no radio buttons are checked
			error.append(db.getTranslation("ERROR_GENDER_SELECTION")+ '\n');
			MyLog.printLog("validation","gender not set ");
		}else{
			// Any checked button other than Male is taken as "F".
			maleId= ((RadioButton)findViewById(R.id.Male)).getId();
			if(checkedRadioId == maleId){
				gender="M";
			}else{
				gender="F";
			}
			MyLog.printLog("validation",gender);
		}
		
		if(error.length() > 0){
			// Every error ends in '\n'. The last one is dropped so the toast does not end with an
			// empty line.
			Toast.makeText(this, error.deleteCharAt(error.length()-1).toString(), Toast.LENGTH_LONG).show();
			retVal = false;
		}
			
		return retVal;
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Back is routed to the options screen instead of the default finish of the activity.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			movePreviousScreen();
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
