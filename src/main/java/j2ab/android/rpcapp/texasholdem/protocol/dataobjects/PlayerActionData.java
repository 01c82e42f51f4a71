/*
 * Decodes one player's move at the table: the seat and player it belongs to, the action code, the
 * resulting balance, the summed bets and whether the player is still in the hand. The seat is read
 * as a nested object under the "PlayerAtSeat." prefix. The static getActionString turns an action
 * code into a display label.
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

@SuppressWarnings("serial")
public class PlayerActionData extends DataObject {

	public PlayerAtSeatData playerAtSeat;
	public int action;
	public long balance;
	public long sumBets;
	public boolean inGame;
	
	/**
	 * Each action code is a distinct power of two, so each one occupies a single bit.
	 */
	public static final int ACTION_FOLD = 1;
	public static final int ACTION_CHECK = 2;
	public static final int ACTION_CALL = 4;
	public static final int ACTION_BET = 8;
	public static final int ACTION_RAISE = 16;
	public static final int ACTION_ALL_IN = 32;
	public static final int ACTION_SMALL_BLIND = 64;
	public static final int ACTION_BIG_BLIND = 128;

	public PlayerActionData(StringProtocol st, String pre_path, DataTypes dataType) throws Exception {
		super(st, pre_path, dataType);
		this.playerAtSeat = new PlayerAtSeatData(st, pre_path+"PlayerAtSeat.", null);
		this.action = st.getKeyInt(pre_path+"Action", true);
		this.balance = st.getKeyLong(pre_path+"Balance", true);
		// SumBets passes false and 0L, while every other key in this constructor passes true.
		this.sumBets = st.getKeyLong(pre_path+"SumBets",false, 0L);
		this.inGame = st.getKeyBoolean(pre_path+"InGame",true);
	}

	public String getActionString()
	{
		return getActionString(this.action);
	}	
	
	/**
	 * Matches one code exactly to its label. Any other value returns null, including a sum of
	 * codes such as 3 (Fold plus Check), so callers must handle a null label.
	 */
	public static String getActionString(int actionId)
	{
		String action;
		
		switch (actionId) {
		case ACTION_FOLD:
			action = "Fold";
			break;

		case ACTION_CHECK:
			action = "Check";
			break;

		case ACTION_CALL:
			action = "Call";
			break;

		case ACTION_BET:
			action = "Bet";
			break;

		case ACTION_RAISE:
			action = "Raise";
			break;

		case ACTION_ALL_IN:
			action = "All In";
			break;

		case ACTION_SMALL_BLIND:
			action = "Small Blind";
			break;

		case ACTION_BIG_BLIND:
			action = "Big Blind";
			break;

		default:
			action = null;
			break;
		}
		
		return action;
	}
	
	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		// The seat is appended twice: first through its default string form, then field by field
		// through its own toString.
		sb.append("playerAtSeat = " + this.playerAtSeat);
		sb.append("\n");
		this.playerAtSeat.toString(sb);
		sb.append("action = " + this.action);
		sb.append("\n");
		sb.append("balance = " + this.balance);
		sb.append("\n");
		
		// The sumBets field is printed under the label betAmount.
		sb.append("betAmount = " + this.sumBets);
		sb.append("\n");
		sb.append("inGame = " + this.inGame);
		sb.append("\n");
		
		sb.append("----\n");
	}
}
