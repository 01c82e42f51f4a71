/*
 * Carries an enum type and a login code supplied by the caller rather than parsed from a message.
 */
package com.nortezo.infra.protocol.dataobjects;

public class InitData extends DataObject {
	public int loginCode;

	public InitData(Enum type, int loginCode) {
		super(type);
		this.loginCode = loginCode;
	}

	@Override
	public void toString(StringBuffer sb){
		super.toString(sb);
		sb.append("loginCode = " + loginCode);
		sb.append("\n");
		sb.append("----\n");
	}
}
