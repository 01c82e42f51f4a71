/*
 * Screen for setting a new password, with its labels filled from translated strings. The send
 * button validates both entries locally and calls the API's password change only when validation
 * passes. The new password stays in a field between the send and the server's reply. When an
 * ACCOUNT_INFO object arrives, the account info and that password are stored and the screen
 * closes. Other incoming objects go to the parent class handler.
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
import com.nortezo.infra.utils.MyLog;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.protocol.ApplicationAPI;
import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;
import j2ab.android.rpcapp.utils.AppUtils;
import j2ab.android.rpcapp.utils.DataStoredManager;

public class ChangePasswordActivity extends ApplicationActivity {
	EditText newCodeET;
	EditText verifyCodeET;
	
	String textTranslate;
	/**
	 * Set by validateFields on each send and read again when the account info reply arrives.
	 */
	String newPass;
	String verifyNewCode;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.change_password_layout);
        
        DataStoredManager db = AppManager.getInstance().db;
        
        textTranslate = db.getTranslation("CHANGE_PASSWORD_TITLE"); 
        ((TextView)findViewById(R.id.Title)).setText(textTranslate);
        textTranslate = db.getTranslation("PASSWORD_NAME");
        ((TextView)findViewById(R.id.NewCodeText)).setText(textTranslate); 
        newCodeET = (EditText)findViewById(R.id.NewCodeEditText);
        // Gives both password fields a Done key on the soft keyboard.
        newCodeET.setImeOptions(EditorInfo.IME_ACTION_DONE);
        textTranslate = db.getTranslation("RE_PASSWORD_NAME");
        ((TextView)findViewById(R.id.VerifyCodeText)).setText(textTranslate);
        verifyCodeET = (EditText)findViewById(R.id.VerifyCodeEditText);
        verifyCodeET.setImeOptions(EditorInfo.IME_ACTION_DONE);
        
        textTranslate = db.getTranslation("BUTTON_SEND");
        Button send = (Button)findViewById(R.id.btnChangePinCode);
        send.setText(textTranslate);
        send.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				sendMessages();
			}
        });
    }
    
    private void sendMessages()
    {
    	// Exceptions from validation or the API call are only printed, and the screen stays open.
    	try{
    	    if(validateFields())
    	    {
    	    	AppManager.getInstance().api.changePassword(newPass);
    	    }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

	/*
	 * Manage incoming data
	 */
	@Override
    public boolean dataObjectReceiver(DataObject obj)
    {
		DataTypes type=(DataTypes)obj.getType();
		
		boolean res=true;
		switch(type)
		{
			case ACCOUNT_INFO:{
				DataStoredManager db = AppManager.getInstance().db;
				AccountInfoData aid=(AccountInfoData)obj;
				db.setAccountInfoData(aid);
				
				// Saves newPass, as read by the last validation, with a null first argument and
				// the LOGIN_METHOD_NONE method.
				db.saveLoginDetailes(null, newPass, ApplicationAPI.LOGIN_METHOD_NONE);
				
				// The screen closes only once the server has sent back account info, not when the
				// request is sent.
				finish();
				break;}
				
			default:
				// Other types return the parent's result, while ACCOUNT_INFO always returns true.
				res = super.dataObjectReceiver(obj);
		}
		return res;
    }
    
	/*
	 * local validation of the input fields
	 */
    private boolean validateFields()
    {
    	StringBuffer error = new StringBuffer();
    	
    	MyLog.printLog("validation", "starting validtion");
    	DataStoredManager db = AppManager.getInstance().db;
    	
    	newPass = newCodeET.getText().toString();
    	// A password needs at least five characters and must pass AppUtils.isProper, so "abcd"
    	// fails here. The match check runs only when this passes, so the buffer holds at most one
    	// message.
    	if(newPass.length() < 5 || !AppUtils.isProper(newPass))
    	{
    		error.append(db.getTranslation("ERROR_NEW_PASSWORD_INVALID")+"\n");
    		MyLog.printLog("validation", "Password : "+newPass.length());
    	}
    	else if(newPass.length() > 0)
    	{
	    	String rePass = verifyCodeET.getText().toString();
	    	if(!rePass.equals(newPass))
	    	{
	    		error.append(db.getTranslation("ERROR_PASSWORD_MISMATCH")+"\n");
	    		MyLog.printLog("validation", "match: passwords differ");
	    	}
    	}
    	
	    boolean ans;
	    if(error.length() > 0) {
	    	// Drops the trailing newline from the last appended message before showing the toast.
	    	Toast.makeText(this, error.deleteCharAt(error.length()-1).toString(), Toast.LENGTH_LONG).show();
	    	ans = false;
	    } else ans = true;
    	
    	return ans;
    }

}
