/*
 * Decodes a room entry with its name, numeric id and numeric category, each read from keys under
 * pre_path with true as the second argument, and prints them one per line for logging.
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

@SuppressWarnings("serial")
public class RoomData extends DataObject {

	public String name;
	public int id;
	public int category;
	
	public RoomData(StringProtocol st, String pre_path, DataTypes dataType) throws Exception {
		super(st, pre_path, dataType);
	
		this.name = st.getKeyString(pre_path+"Name",true);
		this.id = st.getKeyInt(pre_path+"Id",true);
		this.category = st.getKeyInt(pre_path+"Category",true);
	}

	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("name = " + this.name);
		sb.append("\n");
		sb.append("id = " + this.id);
		sb.append("\n");
		sb.append("category = " + this.category);
		sb.append("\n");
		sb.append("----\n");
	}
}
