/*
 * General game settings parsed from a StringProtocol under one prefix: a base download URL, float
 * version numbers for translations and goods, a logger URL and a message timeout.
 */
package com.nortezo.infra.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;

public class GameSettingsGenData extends DataObject {
	public String baseDownloadUrl;
	public float translationVersion;
	public float goodsVersion;
	public String loggerUrl;
	public int messageTimeOut;

	public GameSettingsGenData(StringProtocol st, String name, Enum type) throws Exception {
		super(st, name, type);

		baseDownloadUrl = st.getKeyString(name + "BaseDownloadUrl", true);
		translationVersion = st.getKeyFloat(name + "TranslationVersion", true);
		goodsVersion = st.getKeyFloat(name + "GoodsVersion", true);
		loggerUrl = st.getKeyString(name + "LoggerUrl", true);
		// MessageTimeOut is the only key here read with false instead of true; the four keys above
		// all pass true.
		messageTimeOut = st.getKeyInt(name + "MessageTimeOut", false);
	}

	@Override
	public void toString(StringBuffer sb){
		super.toString(sb);
		sb.append("baseDownloadUrl = " + baseDownloadUrl);
		sb.append("\n");
		sb.append("translationVersion = " + translationVersion);
		sb.append("\n");
		sb.append("goodsVersion = " + goodsVersion);
		sb.append("\n");
		sb.append("loggerUrl = " + loggerUrl);
		sb.append("\n");
		sb.append("messageTimeOut = " + messageTimeOut);
		sb.append("\n");
		sb.append("----\n");
	}

}
