/*
 * Header for a keyed list message: the keyed constructors read the count, total, title and list
 * code under a prefix. The default prefix is "Elements.", so the count key becomes
 * "Elements.~Count". These constructors do not fill the list array itself.
 */
package com.nortezo.infra.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;

public class DataObjectList extends DataObject{
	public int count;	
	public int totalList;
	public String title;
	public int listCode;
	
	public DataObject[] list;
	
	public DataObjectList(StringProtocol st, Enum type) throws Exception {
		this(st, "Elements.", type);
	}
	
	public DataObjectList(StringProtocol st, String name, Enum type) throws Exception {
		super(st, name, type);
		count = st.getKeyInt(name + KEY_NAME_COUNT, true);
		totalList = st.getKeyInt(name + "~TotalList", false);
		title = st.getKeyString(name + "Title", false);
		listCode = st.getKeyInt(name + "ListCode", false);
	}
	
	public DataObjectList(Enum type) throws Exception {
		super(type);
	}
	
	public DataObject[] getList(){
		return list;
	}
	
	@Override
	public void toString(StringBuffer sb){
		super.toString(sb);
		sb.append("count = " + count);
		sb.append("\n");
		sb.append("totalList = " + totalList);
		sb.append("\n");
		sb.append("title = " + title);
		sb.append("\n");
		sb.append("listCode = " + listCode);
		sb.append("\n"); 
		
		// Needs a non-null type, since type.name() labels the element dump. A null list prints as
		// "array is null".
		printObjectArray(sb, type.name(), list);	//generic
		sb.append("----\n");
	}
	
}
