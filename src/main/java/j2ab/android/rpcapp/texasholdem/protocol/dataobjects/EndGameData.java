/*
 * Parses the end-of-hand result as two lists, player hands and wins. Each list starts with a
 * ~Count key and is followed by nested objects, each built with its own per-item prefix. All hands
 * are read before any wins.
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

/**
 * This class holds the end game sceen data
 */
public class EndGameData extends DataObject 
{
	/**
	 * Array representing the hands of the players
	 */
	public PlayerHandData[] hands;    
	/**
	 * Array representing the wins of the players
	 */
	public WinsData[] wins;   
	
	public EndGameData(StringProtocol parser, String prefix, DataTypes objectType) throws Exception
	{
		super(parser, prefix, objectType);
		
		String tempString;
		String listPrefix;
		int i;
		
		listPrefix = prefix + "Hands";
		tempString = listPrefix + "." + "~Count";
		this.hands = new PlayerHandData[parser.getKeyInt(tempString, true)];
		for (i = 0; i < this.hands.length; i++)
		{
			// Item prefixes end with a dot, so prefix "E." gives "E.Hands0." for the first hand,
			// and each nested object gets a null object type.
			this.hands[i] = new PlayerHandData(parser, listPrefix + i + ".", null);
		}
		
		listPrefix = prefix + "Wins";
		tempString = listPrefix + "." + "~Count";
		this.wins = new WinsData[parser.getKeyInt(tempString, true)];
		for (i = 0; i < this.wins.length; i++)
		{
			this.wins[i] = new WinsData(parser, listPrefix + i + ".", null);
		}
	}

	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		printObjectArray(sb, "hands", this.hands);
		// The wins array is printed under the label winPots.
		printObjectArray(sb, "winPots", this.wins);
		sb.append("----\n");
	}
}
