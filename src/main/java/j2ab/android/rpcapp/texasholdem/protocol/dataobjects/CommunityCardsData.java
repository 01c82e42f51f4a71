/*
 * Parses the list of community card IDs. It reads a count from prefix plus CommunityCards.~Count,
 * then one int per index from keys with no dot before the number; prefix "T." reads
 * "T.CommunityCards.~Count", then "T.CommunityCards0", "T.CommunityCards1".
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

/**
 * This class holds the community cards data
 */
public class CommunityCardsData extends DataObject
{
	
	/** 
	 * An array of card IDs, for the community cards.
	 */
	public int[] communityCards;
	
	public CommunityCardsData(StringProtocol parser, String prefix, DataTypes objectType)  throws Exception
	{
		super(parser, prefix, objectType);
		
		String bigCardsPrefix;
		int i, totalCards;
		
		bigCardsPrefix = prefix + "CommunityCards";
		totalCards = parser.getKeyInt(bigCardsPrefix + "." + "~Count", true);
		// A count of zero gives an empty array; a negative count throws
		// NegativeArraySizeException.
		this.communityCards = new int[totalCards];
		for (i = 0; i < this.communityCards.length; i++)
		{
			this.communityCards[i] = parser.getKeyInt(bigCardsPrefix + i, true); 
		}
	}

	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		printIntArray(sb, "communityCards", this.communityCards);
		sb.append("----\n");
	}

}
