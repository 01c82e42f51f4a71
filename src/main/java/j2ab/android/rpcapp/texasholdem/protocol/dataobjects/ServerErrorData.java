/*
 * Decodes an error sent by the server: a message, a title and a link, a category resolved from a
 * text code, a counted list of buttons, and, for registration errors only, a list of numbers for
 * the fields that failed. The static table maps wire strings to ErrorCodes once, when the class
 * loads. The constructor consults that table before deciding whether to read the invalid fields.
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

import java.util.Hashtable;

@SuppressWarnings("serial")
public class ServerErrorData extends DataObject {


	public String message;
	public ButtonData[] buttons;
	public String title;
	public String url;
	public ErrorCodes code;
	public int[] invalidFields;
	
	/**
	 * These are the numbers that may appear in invalidFields.
	 */
	public static final int INVALID_FIELD_SCREEN_NAME = 1;
	public static final int INVALID_FIELD_PASSWORD = 2;
	public static final int INVALID_FIELD_EMAIL = 3;
	public static final int INVALID_FIELD_GENDER = 4;
	public static final int INVALID_FIELD_COUNTRY = 5;
	public enum ErrorCodes {
		REGISRATION,
		GENERAL,
		LOGIN,
		RELOGIN,
		UNSUPPORTED,
		ASSOCIATE,
		CHANGE_LOGIN,
		FACEBOOK_LOGIN

	}
	/**
	 * Looks up the exact wire string, so case matters: "login" would not match "Login".
	 */
	private static final Hashtable<String, ErrorCodes> hashCodes;
	
	static {
	 
		hashCodes = new Hashtable<String, ServerErrorData.ErrorCodes>();
	 
		hashCodes.put("Registration", ErrorCodes.REGISRATION);
		hashCodes.put("General", ErrorCodes.GENERAL);
		hashCodes.put("Login", ErrorCodes.LOGIN);
		hashCodes.put("ReLogin", ErrorCodes.RELOGIN);
		hashCodes.put("UnSupported", ErrorCodes.UNSUPPORTED);
		hashCodes.put("AssociateLogin", ErrorCodes.ASSOCIATE);
		hashCodes.put("ChangeLogin", ErrorCodes.CHANGE_LOGIN);
		hashCodes.put("FacebookLogin", ErrorCodes.FACEBOOK_LOGIN);
		
	}
	
	public ServerErrorData(StringProtocol st, String pre_path, DataTypes dataType) throws Exception {
		super(st, pre_path, dataType);
				
		this.title = st.getKeyString(pre_path +"Title", false);
		this.message = st.getKeyString(pre_path +"Message",true);
		this.url = st.getKeyString(pre_path +"Url", false);
		// An unknown code string returns null from the table and leaves code null. In that case no
		// invalid fields are read and invalidFields stays null.
		this.code =  hashCodes.get(st.getKeyString(pre_path +"~Code", true));
		
		String arrayPath = pre_path + "Buttons";
		int buttonsSize = st.getKeyInt(arrayPath + "." + "~Count", true);
		this.buttons = new ButtonData[buttonsSize];
		for (int i = 0 ; i < this.buttons.length ; i++)
		{
			this.buttons[i] = new ButtonData(st, arrayPath + i + "." , null);
		}
		// Only registration errors read InvalidFields, and their count key passes false and 0.
		// With pre_path "E.", the count is read from "E.InvalidFields.~Count" and the items from
		// "E.InvalidFields0", "E.InvalidFields1" and so on.
		if (this.code == ErrorCodes.REGISRATION)
		{
			arrayPath = pre_path + "InvalidFields";
			int invalidFieldsSize = st.getKeyInt(arrayPath + "." + "~Count", false,0);
			this.invalidFields = new int[invalidFieldsSize];
			for (int i = 0 ; i < this.invalidFields.length ; i++)
			{
				this.invalidFields[i] = st.getKeyInt(arrayPath + i, true);
			}
		}
	}
	
	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		
		sb.append("code = " + this.code);
		sb.append("\n");

		sb.append("title = " + this.title);
		sb.append("\n");

		sb.append("message = " + this.message);
		sb.append("\n");

		sb.append("url = " + this.url);
		sb.append("\n");

		
		printObjectArray(sb, "buttons", this.buttons);
		printIntArray(sb, "invalidFields", this.invalidFields);
		
		sb.append("----\n");
	}

}
