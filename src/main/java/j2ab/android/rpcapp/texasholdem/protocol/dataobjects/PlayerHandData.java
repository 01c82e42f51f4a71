/*
 * Decodes the hand a seated player shows: the nested seat entry, a description from the
 * SDescription key, and a counted list of card integers laid out like the other card lists in this
 * package.
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

@SuppressWarnings("serial")
public class PlayerHandData extends DataObject {

	public PlayerAtSeatData playerAtSeat;
	public String sDescription;
	public int[] cards;
	public PlayerHandData(StringProtocol st, String pre_path, DataTypes dataType)
			throws Exception {
		super(st, pre_path, dataType);
		this.playerAtSeat = new PlayerAtSeatData(st, pre_path+"PlayerAtSeat.", null);
		this.sDescription = st.getKeyString(pre_path+"SDescription",true);
		
		// With pre_path "H.", the count is read from "H.Cards.~Count" and the cards from
		// "H.Cards0", "H.Cards1" and so on. A count of 0 leaves an empty array.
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
		sb.append("sDescription = " + this.sDescription);
		sb.append("\n");
		printIntArray(sb, "cards", this.cards);
		sb.append("----\n");
	}
}
