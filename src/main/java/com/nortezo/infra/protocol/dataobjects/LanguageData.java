/*
 * Language entry read under a prefix: "Name" and "Id" are appended, so prefix "Lang0." reads
 * "Lang0.Name" and "Lang0.Id". toString prints both.
 */
package com.nortezo.infra.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;

public class LanguageData extends DataObject{
	public String name;
	public int id;
	
	public LanguageData(StringProtocol st, String prefix, Enum type) throws Exception{
		super(st, prefix, type);
		
		name = st.getKeyString(prefix + "Name", true);
		id = st.getKeyInt(prefix + "Id", true);
	}

	@Override
	public void toString(StringBuffer sb){
		super.toString(sb);
		sb.append("name = " + name);
		sb.append("\n");
		sb.append("id = " + id);
		sb.append("\n");
		sb.append("----\n");
	}
	
}
