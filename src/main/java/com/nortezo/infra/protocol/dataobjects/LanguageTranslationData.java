/*
 * Translation bundle holding a version and a whole StringProtocol of entries taken from the
 * message.
 */
package com.nortezo.infra.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;

public class LanguageTranslationData extends DataObject {
	public float version;
	public StringProtocol translation;
	
    public LanguageTranslationData(StringProtocol st, String prefix, Enum type) throws Exception {
    	super(st, prefix, type);
    	version = st.getKeyFloat(prefix + "Version", true);
    	translation = new StringProtocol();
    	// Copies every entry of st into a fresh container, then drops "~Type", so the
    	// prefix+"Version" key stays in translation too.
    	translation.putAll(st);
    	translation.remove("~Type");
    }
    
    
	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("version = " + version);
		sb.append("\n");
		sb.append("translation = " + translation.size());
		sb.append("\n");
		sb.append("----\n");
	}
	
}
