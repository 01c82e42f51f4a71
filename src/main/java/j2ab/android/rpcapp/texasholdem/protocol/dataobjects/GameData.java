package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

/**
 * This class holds the entire game data
 */
public class GameData extends DataObject
{
	/**
	 * The player who is now in action in the table (has timer on)
	 */
	public PlayerAtSeatData currentPlayer = null;
	/**
	 * Time when the action will end
	 */
	public long endActionTime;
	/** 
	 * The time to finish action
	 */
	public int actionTime;
	
	public GameData(StringProtocol parser, String prefix, DataTypes objectType) throws Exception
	{
		super(parser, prefix, objectType);		
		String tempString;
		
		tempString = prefix + "CurrentPlayer.";
		// The current player is always parsed from the "CurrentPlayer." sub-keys, so toString can
		// use it without a null check.
		this.currentPlayer = new PlayerAtSeatData(parser, tempString, null);
		tempString = prefix + "ActionTime";
		// ActionTime is an int while EndActionTime is a long. Both are required.
		this.actionTime = parser.getKeyInt(tempString, true);
		tempString = prefix + "EndActionTime";
		this.endActionTime = parser.getKeyLong(tempString, true);  
	}

	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		sb.append("currentPlayer = " + this.currentPlayer); sb.append("\n");
		this.currentPlayer.toString(sb);
		sb.append("endActionTime = " + this.endActionTime); sb.append("\n");
		sb.append("actionTime = " + this.actionTime); sb.append("\n");

		
		sb.append("----\n");
	}
}
