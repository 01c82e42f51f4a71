/*
 * Decodes one tournament table listing from a StringProtocol message: a category number plus entry
 * fee, blinds and total prize. Each amount is converted to a display string by
 * AppGenUtils.getShortNumberString as it is read. toString(StringBuffer) writes the fields as
 * "name = value" lines ending with "----".
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;
import com.nortezo.infra.utils.AppGenUtils;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

public class TourTableHeaderData extends DataObject
{
	public int		tableCategory;
	public String	entryFee;
	public String	smallBlind;
	public String	bigBlind;
	public String	totalPrize;
	
	public TourTableHeaderData(StringProtocol msg, String prefix, DataTypes dataTypes) throws Exception
	{
		super(msg, prefix, dataTypes);
		
		this.tableCategory = msg.getKeyInt(prefix + "TableCategory", true);
		// Only tableCategory keeps its integer form; the four amounts are stored solely as
		// formatted strings.
		this.entryFee = AppGenUtils.getShortNumberString(msg.getKeyInt(prefix + "EntryFee", true));
		this.smallBlind = AppGenUtils.getShortNumberString(msg.getKeyInt(prefix + "SmallBlind", true));
		this.bigBlind = AppGenUtils.getShortNumberString(msg.getKeyInt(prefix + "BigBlind", true));
		this.totalPrize = AppGenUtils.getShortNumberString(msg.getKeyInt(prefix + "TotalPrize", true));
	}
	
	@Override
	public void toString(StringBuffer buffer)
	{
		super.toString(buffer);
		
		buffer.append("tableCategory = " + this.tableCategory);
		buffer.append("\n");
		
		buffer.append("entryFee = " + this.entryFee);
		buffer.append("\n");
		
		buffer.append("smallBlind = " + this.smallBlind);
		buffer.append("\n");
		
		buffer.append("bigBlind = " + this.bigBlind);
		buffer.append("\n");
		
		// The prize is labelled TotalPrize, with a capital T, in the dump.
		buffer.append("TotalPrize = " + this.totalPrize);
		buffer.append("\n");
		
		buffer.append("----\n");
	}
}
