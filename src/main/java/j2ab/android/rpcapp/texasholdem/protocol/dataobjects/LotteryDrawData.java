package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

/** This class holds data about the lottery draw. */
public class LotteryDrawData extends DataObject
{
	/**
	 * Represents the chips amount to be declared as the winner
	 */
	public int amount;
	
	/**
	 * This constructor leaves amount at 0.
	 */
	public LotteryDrawData(DataTypes objectType)
	{
		super(objectType);
	}
	
	public LotteryDrawData(StringProtocol parser, String prefix, DataTypes objectType) throws Exception
	{
		super(parser, prefix, objectType);
		String tempString;
		
		tempString = prefix + "Amount";
		// Amount is required and is read as an int.
		this.amount = parser.getKeyInt(tempString, true);
		}

	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		sb.append("amount = " + this.amount); sb.append("\n");
		sb.append("----\n");
	}
}
