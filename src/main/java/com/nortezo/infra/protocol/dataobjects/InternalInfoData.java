/*
 * Record built from caller-supplied values instead of a StringProtocol, holding a message type,
 * send time, sync flag and message text. toString lists only messageType and sendTime.
 */
package com.nortezo.infra.protocol.dataobjects;

public class InternalInfoData extends DataObject {
	public String messageType;
	public long sendTime;
	public boolean isSynchronic;
	public String message;

	public InternalInfoData(Enum type, String messageType, long sendTime, boolean isSynchronic, String message) {
		super(type);
		this.messageType = messageType;
		this.sendTime = sendTime;
		this.isSynchronic = isSynchronic;
		this.message = message;
	}

	@Override
	public void toString(StringBuffer sb){
		super.toString(sb);
		sb.append("messageType = " + messageType);
		sb.append("\n");
		sb.append("sendTime = " + sendTime);
		sb.append("\n");		
		sb.append("----\n");
	}
}
