/*
 * A single goods item parsed from keys built as prefix plus field, such as "Cat.Goods0.Name" and
 * "Cat.Goods0.Price" for the prefix GoodsCategoryData passes. Price and id are ints; the image
 * URLs and the checksum are strings.
 */
package com.nortezo.infra.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;

public class GoodsData extends DataObject {
	public String name;
	public int price; 
	public int id;
	public String smallImageUrl;
	public String bigImageUrl;
	public String imageCRC;

	public GoodsData(StringProtocol st, String name, Enum type) throws Exception {
		super(st, name, type);

		this.name = st.getKeyString(name + "Name", true);
		price = st.getKeyInt(name + "Price", true);
		id = st.getKeyInt(name + "Id", true);
		smallImageUrl = st.getKeyString(name + "SmallImageUrl", true);
		bigImageUrl = st.getKeyString(name + "BigImageUrl", true);
		// ImageCRC is the one key here read with false; the name, price, id and both URLs pass
		// true.
		imageCRC = st.getKeyString(name + "ImageCRC", false);
	}

	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("name = " + name);
		sb.append("\n");
		sb.append("price = " + price);
		sb.append("\n");
		sb.append("smallImageUrl = " + smallImageUrl);
		sb.append("\n");
		sb.append("bigImageUrl = " + bigImageUrl);
		sb.append("\n");
		sb.append("id = " + id);
		sb.append("\n");
		sb.append("imageCRC = " + imageCRC);
		sb.append("\n");
		sb.append("----\n");
	}

}
