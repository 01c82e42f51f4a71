/*
 * Parses pot amounts the same way as the card list: a count from prefix plus Pots.~Count, then one
 * long per key made of prefix, Pots and the index, such as "Pots2" for the third pot.
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

/**
 * This class holds the community pots data
 */
public class CommunityPotsData extends DataObject
{
	
	/**
	* final value for the pots 
	*/
	public long[] pots;
	
	public CommunityPotsData(StringProtocol parser, String prefix, DataTypes objectType) throws Exception
	{
		super(parser, prefix, objectType);
		
		String bigPotsPrefix;
		int i, totalPots;
		
		bigPotsPrefix = prefix + "Pots";
		totalPots = parser.getKeyInt(bigPotsPrefix + "." + "~Count", true);
		// Each pot is stored as a long at the position of its index.
		this.pots = new long[totalPots];
		for (i = 0; i < this.pots.length; i++)
		{
			this.pots[i] = parser.getKeyLong(bigPotsPrefix + i, true); 
		}
	}

	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		printLongArray(sb, "pots", this.pots);
		sb.append("----\n");
	}

}
