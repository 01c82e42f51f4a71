/*
 * Displays one mail message and lets the user close or delete it. onCreate only sets the layout
 * and the translated button labels. The message content arrives later through dataObjectReceiver,
 * which stores a MAIL_MESSAGE object and fills the text views; other types go to the superclass.
 * Delete sends the stored message's id to the API, so deleting before any message has arrived
 * simply closes the screen.
 */
package j2ab.android.rpcapp.texasholdem.application.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.MailMessageData;
import j2ab.android.rpcapp.utils.DataStoredManager;

/**
 * Implements the Read Message Activity.
 * 
 */
public class ReadMessageActivity extends ApplicationActivity {

	/**
	 * Last received message, read by the delete button; null until a MAIL_MESSAGE object arrives.
	 */
	MailMessageData cmd;
	
	/**
	 * Sets up the content view of the screen
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.read_message_layout);

        DataStoredManager db = AppManager.getInstance().db;

        Button btnClose = (Button)findViewById(R.id.CloseBtn);
        btnClose.setText(db.getTranslation("CLOSE"));
        btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
        });
        
        Button deleteBtn = (Button)findViewById(R.id.DeleteBtn);
        deleteBtn.setText(db.getTranslation("DELETE"));
        deleteBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        if (cmd != null) {
		        	AppManager.getInstance().api.deleteClientMessage(cmd.messageId);
		        }
				finish();
			}
        });
	}
	
	public boolean dataObjectReceiver(DataObject dataObject) {
		boolean processed = true;
		// The cast expects getType to return a DataTypes value, which the switch then dispatches
		// on.
		final DataTypes dataType = (DataTypes)dataObject.getType();
		
		switch (dataType) {
			case MAIL_MESSAGE: 
				setMessage((MailMessageData)dataObject);
				break;
				
			default:
				// Unhandled types are passed to the superclass, and its result tells the caller
				// whether the object was consumed.
				processed = super.dataObjectReceiver(dataObject);
				break;
		}

		return(processed);
	}

	private void setMessage(MailMessageData cmd) {
		// Stored even when null, so delete then does nothing, while the views keep whatever text
		// they last showed.
		this.cmd = cmd;
		if (cmd != null) {
			TextView subjectText = (TextView)findViewById(R.id.MessageSubjectText);
			subjectText.setText(cmd.subject);

			TextView dateText = (TextView)findViewById(R.id.MessageDate);
			dateText.setText(cmd.date);
			
			TextView messageText = (TextView)findViewById(R.id.MessageBody);
			messageText.setText(cmd.body);

			TextView fromText = (TextView)findViewById(R.id.MessageFrom);
			// The sender is shown after the translated "FROM" label and a space.
			fromText.setText(AppManager.getInstance().db.getTranslation("FROM") + " " + cmd.sender);
		}
	}
}
