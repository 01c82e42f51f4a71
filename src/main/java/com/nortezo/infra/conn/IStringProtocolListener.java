/*
 * Callback that receives either an array of StringProtocolBundle responses or an exception with
 * its result code.
 */
package com.nortezo.infra.conn;

public interface IStringProtocolListener {
	public static final String KEY_NAME_TYPE = "~Type";

	public static final String KEY_NAME_TIME_STAMP = "TimeStamp";

	void stringProtocolResponse(StringProtocolBundle[] aResponseErrorList);

	public void connectionProblem(Exception ex, int resultCode);
}
