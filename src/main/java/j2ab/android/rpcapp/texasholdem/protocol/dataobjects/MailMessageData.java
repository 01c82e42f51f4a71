/*
 * Builds a mail message from flat string key/value data read through StringProtocol, where each
 * key is the caller's pre_path prefix followed by a field name, and writes the result back as text
 * for logging. Each text field is set only when its key is present, so a missing key leaves that
 * field null. The button list is a counted array of nested ButtonData objects, each read from its
 * own key prefix.
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

@SuppressWarnings("serial")
public class MailMessageData extends DataObject {


	public String sender;
	public String messageId;
	public ButtonData[] buttons;
	public String subject;
	public String body;
	public String date;
	public int status;
	public String iconUrl;
	public static final int MESSAGE_STATUS_NEW = 0;
	public static final int MESSAGE_STATUS_REDEN = 1;
	
	public MailMessageData(StringProtocol st, String pre_path, DataTypes dataType)
			throws Exception {
		super(st, pre_path, dataType);
		String temp;
		temp = st.get(pre_path + "Sender");
		if(temp != null)
		{
			this.sender = temp;
		}
		
		temp = st.get(pre_path + "MessageId");
		if(temp != null)
		{
			this.messageId = temp;
		}
				
		temp = st.get(pre_path + "Subject");
		if(temp != null)
		{
			this.subject = temp;
		}
		
		temp = st.get(pre_path + "Body");
		if(temp != null)
		{
			this.body = temp;
		}

		temp = st.get(pre_path + "Date");
		if(temp != null)
		{
			this.date = temp;
		}
		
		// Status arrives as text. A missing or unrecognised value leaves status at the int default
		// of 0, which equals MESSAGE_STATUS_NEW, so such a message reads as new.
		temp = st.get(pre_path + "Status");
		if(temp != null)
		{
			if (temp.equals("New")) 
				this.status = MESSAGE_STATUS_NEW;
			else if (temp.equals("Readen")) 
				this.status = MESSAGE_STATUS_REDEN;
		}

		temp = st.get(pre_path + "IconUrl");
		if(temp != null)
		{
			this.iconUrl = temp;
		}

				
		
		// The value of the Buttons key only signals that buttons exist and is not used itself.
		// With pre_path "M.", the count is read from "M.Buttons.~Count" and each item from keys
		// prefixed "M.Buttons0.", "M.Buttons1." and so on.
		temp = st.get(pre_path+"Buttons");
		
		if(temp != null)
		{
			int arraySize;
			String arrayPath = pre_path+"Buttons";
			String countStr = st.get(arrayPath + "." + "~Count");
			// Integer.parseInt throws NumberFormatException if the count key is missing or not
			// numeric, and a negative count fails when the array is created.
			arraySize = Integer.parseInt(countStr);
			this.buttons = new ButtonData[arraySize];
			for (int i = 0 ; i < this.buttons.length ; i++)
			{
				this.buttons[i] = new ButtonData(st, arrayPath + i + "." , null);
			}
		}
	}
	
	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		
		sb.append("sender = " + this.sender);
		sb.append("\n");
		
		sb.append("messageId = " + this.messageId);
		sb.append("\n");

		printObjectArray(sb, "buttons", this.buttons);
		
		sb.append("subject = " + this.subject);
		sb.append("\n");

		sb.append("body = " + this.body);
		sb.append("\n");

		sb.append("date = " + this.date);
		sb.append("\n");

		sb.append("status = " + this.status);
		sb.append("\n");

		sb.append("iconUrl = " + this.iconUrl);
		sb.append("\n");

		
		sb.append("----\n");
	}

}
