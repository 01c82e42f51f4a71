/*
 * Decodes a server popup: a title and a link read with false, text read with true, and a counted
 * list of buttons, each a nested ButtonData read from its own key prefix. toString prints these
 * fields for logging.
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

@SuppressWarnings("serial")
public class ServerPopupData extends DataObject {

	public String title;
	public String text;
	public String url;
	public ButtonData[] buttons;
	
	public ServerPopupData(StringProtocol st, String pre_path, DataTypes dataType)
			throws Exception {
		super(st, pre_path, dataType);
		
		this.title = st.getKeyString(pre_path +"Title", false);
		this.text = st.getKeyString(pre_path +"Text",true);
		this.url = st.getKeyString(pre_path +"Url", false);
		
		// With pre_path "P.", the count is read from "P.Buttons.~Count" and button i from keys
		// prefixed "P.Buttons" + i + ".", such as "P.Buttons0.". A count of 0 leaves an empty
		// array rather than null.
		String arrayPath = pre_path + "Buttons";
		int butCount = st.getKeyInt(arrayPath + "." + "~Count", true);
		this.buttons = new ButtonData[butCount];
		for (int i = 0 ; i < this.buttons.length ; i++)
		{
			this.buttons[i] = new ButtonData(st, arrayPath + i + "." , null);
		}
	}
	
	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		
		sb.append("title = " + this.title);
		sb.append("\n");

		sb.append("text = " + this.text);
		sb.append("\n");

		sb.append("url = " + this.url);
		sb.append("\n");

		
		printObjectArray(sb, "buttons", this.buttons);
		
		sb.append("----\n");
	}
	
}
