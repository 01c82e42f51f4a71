/*
 * One page of a goods category: header fields plus a GoodsData array. The array's size comes from
 * a count key, and its items are read under indexed prefixes.
 */
package com.nortezo.infra.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;

public class GoodsCategoryData extends DataObject {
	public String title;
	public int listCode;
	public int totalCount;
	public int startIndex;
	public GoodsData[] goods;

	public GoodsCategoryData(StringProtocol st, String name, Enum type) throws Exception {
		super(st, name, type);

		title = st.getKeyString(name + "Title", true);
		listCode = st.getKeyInt(name + "ListCode", true);
		totalCount = st.getKeyInt(name + "TotalCount", true);
		startIndex = st.getKeyInt(name + "StartIndex", true);
		// From here name is the goods prefix: with "Cat." the count key is "Cat.Goods.~Count" and
		// items read "Cat.Goods0.", "Cat.Goods1." and so on, each with a null type.
		name = name + "Goods";
		int count = st.getKeyInt(name + "." + KEY_NAME_COUNT, true);
		goods = new GoodsData[count];
		for (int i = 0; i < goods.length; i++)
			goods[i] = new GoodsData(st, name + i + ".", null);

	}

	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("title = " + title);
		sb.append("\n");
		sb.append("listCode = " + listCode);
		sb.append("\n");
		sb.append("totalCount = " + totalCount);
		sb.append("\n");
		sb.append("startIndex = " + startIndex);
		sb.append("\n");
		printObjectArray(sb, "goods", goods);
		sb.append("----\n");
	}

}
