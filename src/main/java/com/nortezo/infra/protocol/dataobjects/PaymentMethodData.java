/*
 * Payment method read under a prefix: a name, an icon URL read with false, and a params container.
 * params holds two entries under the fixed keys "Code" and "InAppActive".
 */
package com.nortezo.infra.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;

public class PaymentMethodData extends DataObject {
	public String name;
	public String iconUrl;
	public StringProtocol params;

	public static final String PARAM_KEY_PAYMENT_CODE = "Code";
	public static final String PARAM_KEY_PAYPAL_INAPP_ACTIVE = "InAppActive";

	public PaymentMethodData(StringProtocol st, String name, Enum type) throws Exception {
		super(st, name, type);

		this.name = st.getKeyString(name + "Name", true);
		iconUrl = st.getKeyString(name + "IconUrl", false);
		params = new StringProtocol();
		params.put(PARAM_KEY_PAYMENT_CODE, st.getKeyString(name + PARAM_KEY_PAYMENT_CODE, true));
		// InAppActive is read with false and the extra argument "false", while Code passes true.
		// Both keys are stored without the prefix, so "Pay." reads "Pay.Code" but stores "Code".
		params.put(PARAM_KEY_PAYPAL_INAPP_ACTIVE, st.getKeyString(name + PARAM_KEY_PAYPAL_INAPP_ACTIVE, false,
				"false"));
	}

	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("name = " + name);
		sb.append("\n");
		sb.append("iconUrl = " + iconUrl);
		sb.append("\n");
		sb.append("params = " + params.toString());
		sb.append("\n");
		sb.append("----\n");
	}

}
