/*
 * Holds a server notification text read from the prefix plus Message key. lastCallBackMsg is
 * static, so one value is shared by all instances; it is set and read through the static
 * accessors, apart from any parsed message.
 */
package com.nortezo.infra.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;

public class ServerNotifyData extends DataObject {
	static public final int CALL_BACK_CODE_TERMS = 1; 
	public String message;
	
	private static String lastCallBackMsg;
	public ServerNotifyData(StringProtocol st, String prefix, Enum etype) throws Exception {
		super(st, prefix, etype);
		this.message = st.getKeyString(prefix + "Message", true);
	}
	public static void setLastCallBackMsg(String lastCallBackMsg) {
		ServerNotifyData.lastCallBackMsg = lastCallBackMsg;
	}
	public static String getLastCallBackMsg() {
		return lastCallBackMsg;
	}
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("message = " + message);
		sb.append("\n");
		sb.append("----\n");
	}
}
