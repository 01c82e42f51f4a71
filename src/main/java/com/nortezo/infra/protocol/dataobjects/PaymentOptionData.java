/*
 * Builds one payment option from a StringProtocol message, reading each key as the given prefix
 * plus a fixed suffix after the base constructor has run. toString appends text, code, bonus and
 * uri, one per line, after the base output and ends with a ---- divider.
 */
package com.nortezo.infra.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;

public class PaymentOptionData extends DataObject {
	public final static int CODE_TYPE_PAYPAL = 1;
	
	public String text;
	public int code;
	public String bonus;
	public String uri;
	
	public float amount;
	public String recipient;
	public String merchantName;
	public String description;
	public String custom;

	public PaymentOptionData(StringProtocol st, String prefix, Enum etype) throws Exception {
		super(st, prefix, etype);
		this.code = st.getKeyInt(prefix + "Code", true);
		this.text = st.getKeyString(prefix + "Text", true);
		this.uri = st.getKeyString(prefix + "URI", true);
		this.bonus =  st.getKeyString(prefix + "Bonus", false);
		// Only a code equal to CODE_TYPE_PAYPAL reads the five payment detail keys; any other code
		// leaves them at null and 0.
		switch(this.code){
		case CODE_TYPE_PAYPAL:
			this.amount = st.getKeyFloat(prefix + "Amount", true);
			this.recipient = st.getKeyString(prefix + "Recipient", true);
			this.merchantName = st.getKeyString(prefix + "MerchantName", true);
			this.description = st.getKeyString(prefix + "Description", true);
			this.custom = st.getKeyString(prefix + "Custom", true);
			break;
		}
	}
	
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("text = " + text);
		sb.append("\n");
		sb.append("code = " + code);
		sb.append("\n");
		sb.append("bonus = " + bonus);
		sb.append("\n");
		sb.append("uri = " + uri);
		sb.append("\n");
		sb.append("----\n");
	}
}
