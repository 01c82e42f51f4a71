/*
 * Pairs a seat entry with an array of card integers, which are either supplied directly or decoded
 * from protocol data as a nested seat object plus a counted card list.
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

@SuppressWarnings("serial")
public class PlayerCardsData extends DataObject {

	public PlayerAtSeatData playerAtSeat;
	public int[] cards;
	/**
	 * This constructor implicitly calls the superclass no-argument constructor and stores the
	 * given array reference as is.
	 */
	public PlayerCardsData(PlayerAtSeatData playerAtSeatData,int[] cards)
	{
		this.playerAtSeat = playerAtSeatData;
		this.cards = cards;
	}
	public PlayerCardsData(StringProtocol st, String pre_path, DataTypes dataType)
			throws Exception {
		super(st, pre_path, dataType);
		this.playerAtSeat = new PlayerAtSeatData(st, pre_path+"PlayerAtSeat.", null);
		// The count and the items use different key shapes. With pre_path "C.", the count is read
		// from "C.Cards.~Count" and the cards from "C.Cards0", "C.Cards1" and so on. A count of 0
		// gives an empty array.
		String cards_path = pre_path+"Cards";
		int cardsCount = st.getKeyInt(cards_path + "." + "~Count", true);
		this.cards = new int[cardsCount];
		for (int i = 0 ; i < this.cards.length ; i++)
		{
			this.cards[i] = st.getKeyInt(cards_path + i, true);
		}
	}

	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("playerAtSeat = " + this.playerAtSeat);
		sb.append("\n");
		this.playerAtSeat.toString(sb);
		printIntArray(sb, "cards", this.cards);
		sb.append("----\n");
	}
	
}
