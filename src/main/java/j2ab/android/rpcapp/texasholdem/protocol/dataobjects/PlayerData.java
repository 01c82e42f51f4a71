/*
 * Decodes a full player entry for a table seat: the nested seat object, name, chip balance,
 * whether the player is in the hand, a counted list of card integers, a goods link, a picture link
 * and a rank. Fields are read in a fixed sequence from keys under pre_path, and toString writes
 * them back in the same order, followed by a nested dump of the seat.
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

@SuppressWarnings("serial")
public class PlayerData extends DataObject {

	public PlayerAtSeatData playerAtSeat;
	public String name;
	public long balance;
	public boolean inGame;
	public int[] cards;
	public String goodsUrl;
	public String imageUrl;
	public int rank;
	
	public PlayerData(StringProtocol st, String pre_path, DataTypes dataType) throws Exception {
		super(st, pre_path, dataType);
		this.playerAtSeat = new PlayerAtSeatData(st, pre_path+"PlayerAtSeat.", null);
		this.name = st.getKeyString(pre_path+"Name",true);
		this.balance = st.getKeyLong(pre_path+"Balance",true);
		this.inGame = st.getKeyBoolean(pre_path+"InGame",true);
		
		// With pre_path "P.", the count is read from "P.Cards.~Count" and the cards from
		// "P.Cards0", "P.Cards1" and so on, with no dot before the index.
		String cards_path = pre_path+"Cards";
		int cardsCount = st.getKeyInt(cards_path + "." + "~Count", true);
		this.cards = new int[cardsCount];
		for (int i = 0 ; i < this.cards.length ; i++)
		{
			this.cards[i] = st.getKeyInt(cards_path+i,true);
		}
		// GoodsUrl is the only key here read with false and a null third argument; every other key
		// passes true.
		this.goodsUrl = st.getKeyString(pre_path+"GoodsUrl",false,null);
		this.imageUrl = st.getKeyString(pre_path+"ImageUrl",true);
		this.rank = st.getKeyInt(pre_path+"Rank",true);
	}

	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("playerAtSeat = " + this.playerAtSeat);
		sb.append("\n");
		// The seat is appended twice, first through its default string form and then field by
		// field.
		this.playerAtSeat.toString(sb);
		sb.append("name = " + this.name);
		sb.append("\n");
		sb.append("balance = " + this.balance);
		sb.append("\n");
		sb.append("inGame = " + this.inGame);
		sb.append("\n");
		printIntArray(sb, "cards", this.cards);
		
		sb.append("goodsUrl = " + this.goodsUrl);
		sb.append("\n");
		sb.append("imageUrl = " + this.imageUrl);
		sb.append("\n");
		sb.append("rank = " + this.rank);
		sb.append("\n");
		
		sb.append("----\n");
	}
}
