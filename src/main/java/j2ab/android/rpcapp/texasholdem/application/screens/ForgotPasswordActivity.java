/*
 * Lets the user request a password recovery for an email address, either picked from the device
 * accounts or typed by hand. onCreate fills the labels with translated text, wires the spinner and
 * buttons, then asks GoogleLoginServiceHelper for the accounts. onActivityResult receives them,
 * keeps those that pass the email format check, and lists them in the spinner followed by an
 * "Other..." entry. Choosing that entry swaps the spinner for the text field. The send button runs
 * validateFields, which reads loginName from whichever view is visible; the name then goes to the
 * api's passwordRecovery, and a popup whose OK button closes the screen follows.
 */
package j2ab.android.rpcapp.texasholdem.application.screens;

import android.content.Intent;
import android.os.Bundle;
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
import com.nortezo.infra.logic.Action;
import com.nortezo.infra.utils.MyLog;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.utils.AppUtils;
import j2ab.android.rpcapp.utils.DataStoredManager;

import java.util.ArrayList;

/**
 * this class represents the screen for sending the user an email again if he/she
 * forgot his/her password
 */
public class ForgotPasswordActivity extends ApplicationActivity {

	/**
	 * Request code passed to getAccount and matched again in onActivityResult, so the account
	 * answer can be told apart from other results.
	 */
	private static final int GET_ACCOUNT_RESULT = 1;

	private EditText emailET;

	private Spinner emailSpinner;
	private ArrayAdapter<String> emailAdapter;

	/**
	 * Set by validateFields and read right after it by sendMessages; it is null until the first
	 * validation runs.
	 */
	private String loginName;

	/**
	 * This method will be called when the activity will created
	 * 
	 * @param savedInstanceState
	 *            saved instance
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password_layout);
		DataStoredManager db = AppManager.getInstance().db;

		String textTranslate = db.getTranslation("FORGOT_PASSWORD");
		((TextView) findViewById(R.id.ForgotText)).setText(textTranslate);

		textTranslate = db.getTranslation("EMAIL");
		((TextView) findViewById(R.id.EmailText)).setText(textTranslate);
		emailET = (EditText) findViewById(R.id.EmailEditText);
		emailET.setImeOptions(EditorInfo.IME_ACTION_DONE);

		emailSpinner = (Spinner) findViewById(R.id.EmailDropDown);
		// The adapter starts empty; entries are only added in onActivityResult, once the account
		// list arrives.
		emailAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		emailSpinner.setAdapter(emailAdapter);
		emailAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		emailSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				TextView tv = (TextView) selectedItemView;
				MyLog.printLog(this, "position = " + position + "  selectedItemView=" + tv.getText());
				// The last item is always the "Other..." entry appended after the accounts. For
				// example, with two accounts the count is 3, so position 2 switches to free
				// typing. Because at least one account precedes that entry, the spinner's first
				// selection of position 0 never triggers the switch.
				if (position == emailSpinner.getCount() - 1) {
					MyLog.printLog(this, "position = " + position + "  OTHER");
					emailSpinner.setVisibility(View.GONE);
					emailET.setVisibility(View.VISIBLE);
					emailET.requestFocus();
				}
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		textTranslate = db.getTranslation("BUTTON_SEND");
		Button recover = (Button) findViewById(R.id.btnRecover);
		recover.setText(textTranslate);
		recover.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendMessages();
			}
		});

		textTranslate = db.getTranslation("BUTTON_BACK");
		Button back = (Button) findViewById(R.id.btnBack);
		back.setText(textTranslate);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Any exception from the account request is only logged, so onCreate still completes and
		// the screen keeps whichever field the layout shows.
		try {
			GoogleLoginServiceHelper.getAccount(this, GET_ACCOUNT_RESULT, true);
		} catch (Exception ex) {
			MyLog.printException(this, ex);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GET_ACCOUNT_RESULT) {
			System.out.println(resultCode);
			String key = "accounts";
			// a picker left without a choice answers with no intent
			String[] accounts = data != null ? data.getStringArrayExtra(key) : null;
			// When no accounts come back, neither view's visibility is changed here.
			if (accounts != null && accounts.length > 0) {
				ArrayList<String> list = new ArrayList<String>();
				for (String email : accounts) {
					if (AppUtils.checkEmailFormat(email)) {
						MyLog.printLog(this, email);
						list.add(email);
					}
				}

				if (!list.isEmpty()) {
					for (int i = 0; i < list.size(); i++) {
						emailAdapter.add(list.get(i));
					}

					// Appended after every account so that the listener's last-position test
					// matches it; the text is a literal and is not translated.
					emailAdapter.add("Other...");
					emailAdapter.notifyDataSetChanged();
					emailET.setVisibility(View.GONE);
					emailSpinner.setVisibility(View.VISIBLE);
				} else {
					// Every account failed the format check, so the user falls back to typing the
					// address.
					emailSpinner.setVisibility(View.GONE);
					emailET.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * This method will be called when the send button will be pressed
	 */
	private void sendMessages() {
		// Validation also fills loginName, so it has to run before passwordRecovery reads that
		// field.
		if (validateFields()) {
			AppManager.getInstance().api.passwordRecovery(loginName);

			DataStoredManager db = AppManager.getInstance().db;

			// The popup opens as soon as passwordRecovery returns; its OK action finishes the
			// activity and returns false.
			showPopUp(null, db.getTranslation("FORGOT_PASSWORD_SUCCESS"), null, db.getTranslation("BUTTON_OK"), new Action(
					false) {
				@Override
				protected boolean runAction() {
					finish();
					return false;
				}
			}, null, null);
		}
	}

	/**
	 * This method will be called for check if the fields ok
	 */
	private boolean validateFields() {
		// Each error is appended with a trailing "\n", and the final newline is dropped before the
		// Toast is shown.
		StringBuffer error = new StringBuffer();
		MyLog.printLog(this, "validateFields() starting validtion");

		DataStoredManager db = AppManager.getInstance().db;

		// Reset first so that a value from an earlier attempt cannot pass validation.
		loginName = null;
		// The visible view decides the source. When "Other..." was chosen, the spinner is already
		// GONE, so the typed text is used instead of that label.
		if (emailET.getVisibility() == View.VISIBLE) {
			loginName = emailET.getText().toString();
		} else if (emailSpinner.getVisibility() == View.VISIBLE) {
			loginName = ((TextView) emailSpinner.getSelectedView()).getText().toString();
		}

		if (loginName == null || loginName.length() == 0) {
			error.append(db.getTranslation("ERROR_EMAIL_EMPTY") + "\n");
			
			MyLog.printLog("validation", "Screen name : " + loginName.length());
		}
		

		// For example, an empty field yields the ERROR_EMAIL_EMPTY translation plus "\n"; the
		// newline is removed, the toast shows, and sending is skipped.
		if (error.length() > 0) {
			Toast.makeText(this, error.deleteCharAt(error.length() - 1).toString(), Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}

}
