/*
 * Holds a nested StringProtocol that arrives as a string value under the prefix plus SavedData
 * key, and prints it through toString.
 */
package com.nortezo.infra.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;

public class ServerSavedData extends DataObject {
	
	public StringProtocol savedData;
	public final static String KEY_TABLE_ID = "TableId";
	public final static String KEY_BUDDY_ID = "BuddyId";
	public final static String KEY_GAME_TYPE = "GameType";
	
	public ServerSavedData(StringProtocol st, String prefix, Enum etype) throws Exception {
		super(st, prefix, etype);
		// Any exception from reading or parsing gives an empty StringProtocol instead of failing
		// construction.
		try{
			this.savedData = StringProtocol.parse(st.getKeyString(prefix + "SavedData", true));
		} catch(Exception ex) {
			this.savedData = new StringProtocol();
		}
	}

	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("savedData = " + this.savedData.toString());
		sb.append("\n");
		
		sb.append("----\n");
	}
}
