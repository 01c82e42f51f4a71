/*
 * Avatar record read from a StringProtocol: with prefix "Av." it takes the image URL from
 * "Av.ImageUrl" and the numeric id from "Av.Id". toString dumps both after the base type line.
 */
package com.nortezo.infra.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;

public class AvatarData extends DataObject {
	public String imageUrl;
	public int id;
	
	public AvatarData(StringProtocol st, String name, Enum type) throws Exception {
		super(st, name, type);

		imageUrl = st.getKeyString(name + "ImageUrl", true);
		id = st.getKeyInt(name + "Id", true);
	}
	
	@Override
	public void toString(StringBuffer sb){
		super.toString(sb);
		sb.append("imageUrl = " + imageUrl);
		sb.append("\n");
		sb.append("id = " + id);
		sb.append("\n");
		sb.append("----\n");
	}
	
}
