/*
 * Decodes a table summary from a StringProtocol message under a given prefix, all in the
 * constructor: name, id, seat and player counts, blinds and buy-in limits. Money amounts become
 * display strings through AppGenUtils.getShortNumberString as they are read.
 * toString(StringBuffer) dumps every field as a "name = value" line ending with "----".
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;
import com.nortezo.infra.utils.AppGenUtils;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

public class TableHeaderData extends DataObject
{
	public String	name;
	public String	tableId;
	public int		seatCount;
	public int		playersCount;
	public String	smallBlind;
	public String	bigBlind;
	public String	buyInMin;
	public String	buyInMax;
	
	public TableHeaderData(StringProtocol msg, String prefix, DataTypes dataTypes) throws Exception
	{
		super(msg, prefix, dataTypes);
		
		this.name = msg.getKeyString(prefix + "Name", true);
		this.tableId = msg.getKeyString(prefix + "TableId", true);
		// seatCount and playersCount stay plain ints, and the constructor does not check one
		// against the other.
		this.seatCount = msg.getKeyInt(prefix + "SeatCount", true);
		this.playersCount = msg.getKeyInt(prefix + "PlayersCount", true);
		// Each amount is read as an int and converted here once; the numeric value is not kept on
		// the object.
		this.smallBlind = AppGenUtils.getShortNumberString(msg.getKeyInt(prefix + "SmallBlind", true));
		this.bigBlind = AppGenUtils.getShortNumberString(msg.getKeyInt(prefix + "BigBlind", true));
		this.buyInMin = AppGenUtils.getShortNumberString(msg.getKeyInt(prefix + "BuyInMin", true));
		this.buyInMax = AppGenUtils.getShortNumberString(msg.getKeyInt(prefix + "BuyInMax", true));
	}
	
	@Override
	public void toString(StringBuffer buffer)
	{
		super.toString(buffer);
		
		buffer.append("name = " + this.name);
		buffer.append("\n");
		
		buffer.append("tableId = " + this.tableId);
		buffer.append("\n");
		
		buffer.append("seatCount = " + this.seatCount);
		buffer.append("\n");
		
		buffer.append("playersCount = " + this.playersCount);
		buffer.append("\n");
		
		buffer.append("smallBlind = " + this.smallBlind);
		buffer.append("\n");
		
		buffer.append("bigBlind = " + this.bigBlind);
		buffer.append("\n");
		
		buffer.append("buyInMin = " + this.buyInMin);
		buffer.append("\n");
		
		buffer.append("buyInMax = " + this.buyInMax);
		buffer.append("\n");
		
		buffer.append("----\n");
	}
}
