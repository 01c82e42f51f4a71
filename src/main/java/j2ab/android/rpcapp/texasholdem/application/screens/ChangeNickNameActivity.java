/*
 * Lets the user enter a new nickname, checks it locally, asks the server to change it, and closes
 * the screen when account info arrives. onCreate sets the title, button and notice text from
 * stored translations and wires the button to sendMessages. sendMessages either calls the API or
 * shows a translated error toast. dataObjectReceiver stores the account info and finishes, passing
 * other types to the base activity.
 */
package j2ab.android.rpcapp.texasholdem.application.screens;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nortezo.infra.protocol.dataobjects.AccountInfoData;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;
import j2ab.android.rpcapp.utils.AppUtils;
import j2ab.android.rpcapp.utils.DataStoredManager;

public class ChangeNickNameActivity extends ApplicationActivity {
	/**
	 * textTranslate is reused for each translated string set in onCreate; nickName keeps the last
	 * text sendMessages read.
	 */
	String nickName, textTranslate;
	EditText nicknameET;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_nickname_layout);
		DataStoredManager db = AppManager.getInstance().db;
		
		textTranslate = db.getTranslation("CHANGE_NICKNAME_TITLE");
		((TextView)findViewById(R.id.Title)).setText(textTranslate);
		nicknameET = (EditText)findViewById(R.id.NewNickNameEditText);
		// No editor-action listener is set, so the keyboard's done key does not send; only the
		// button does.
		nicknameET.setImeOptions(EditorInfo.IME_ACTION_DONE);
		textTranslate = db.getTranslation("BUTTON_CHANGE_NICKNAME");
		Button send = ((Button)findViewById(R.id.BtnChangeNickName));
		send.setText(textTranslate);
		send.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				sendMessages();
			}
			});
		
		textTranslate = db.getTranslation("ABUSIVE_WORDS");
		((TextView)findViewById(R.id.AbusiveWordsText)).setText(textTranslate);
		
	}

	 private void sendMessages() {	
	        try {
	        	nickName = nicknameET.getText().toString();
	        	// An empty entry, or one AppUtils.isProper rejects, never reaches the server.
	        	if (nickName.length()>0&&AppUtils.isProper(nickName))
	        	{
	        		AppManager.getInstance().api.changeScreenName(nickName);
	        	} else {
	            	Toast.makeText(this, AppManager.getInstance().db.getTranslation("ERROR_CHANGE_SCREEN_NAME"), Toast.LENGTH_LONG).show();
	            }
	        } catch (Exception e) {
	                // Any exception while reading or sending is only printed, so the user sees no
	                // message.
	                e.printStackTrace();
	        }
	}

	@Override
	public boolean dataObjectReceiver(DataObject obj) {

		boolean result = false;
		DataTypes type = (DataTypes) obj.getType();

		switch (type) {
		
			case ACCOUNT_INFO: {
				DataStoredManager db = AppManager.getInstance().db;
				AccountInfoData aid = (AccountInfoData) obj;
			    db.setAccountInfoData(aid);
			    
			    
				// The screen closes on any account info without checking the nickname, treating it
				// as the reply to the change.
				finish();
				result = true;
				break;
			}
			
			default:
				// Other data types are handled by the base activity.
				result = super.dataObjectReceiver(obj);
				break;
		}

		return result;
	}
}
