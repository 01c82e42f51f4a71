/*
 * Reads a buy-in popup's minimum and maximum amounts and seat id from the protocol under the given
 * prefix; for example, prefix "P." reads "P.BuyInMin", "P.BuyInMax" and "P.SeatId".
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

/**
 * This class holds data for the Buy-In popup
 */
public class BuyInPopupData extends DataObject  {
	public long buyInMin;
	public long buyInMax;
	public int seatId;
	public boolean needAnimationQueue;
	
	public BuyInPopupData(StringProtocol parser, String prefix, DataTypes objectType, boolean needAnimationQueue) throws Exception
	{
		super(parser, prefix, objectType);
		
		String tempString;
		
		tempString = prefix + "BuyInMin";
		// The amounts are read as long while the seat id is read as int.
		buyInMin = parser.getKeyLong(tempString, true); 
		
		tempString = prefix + "BuyInMax";
		buyInMax = parser.getKeyLong(tempString, true);
		
		tempString = prefix + "SeatId";
		seatId = parser.getKeyInt(tempString, true);
		
		// Not read from the protocol; the caller decides it, and toString leaves it out.
		this.needAnimationQueue = needAnimationQueue;
	}

	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		sb.append("buyInMin = " + this.buyInMin); sb.append("\n");
		sb.append("buyInMax = " + this.buyInMax); sb.append("\n");
		sb.append("seatId = " + this.seatId); sb.append("\n");
		sb.append("----\n");
	}
	
}
