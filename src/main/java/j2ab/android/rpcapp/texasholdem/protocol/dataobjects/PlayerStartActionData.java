/*
 * Signals that a seated player is to act, carrying the seat entry and an all-in flag.
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

@SuppressWarnings("serial")
public class PlayerStartActionData extends DataObject {

	public PlayerAtSeatData playerAtSeat;
	
	public boolean isAllIn;
	
	public PlayerStartActionData(StringProtocol st, String pre_path, DataTypes dataType) throws Exception {
		super(st, pre_path, dataType);

		// The seat is read with pre_path unchanged, so SeatId and PlayerId sit beside IsAllIn
		// rather than under a "PlayerAtSeat." prefix as in the other classes here.
		this.playerAtSeat = new PlayerAtSeatData(st, pre_path, null);
		this.isAllIn = st.getKeyBoolean(pre_path+"IsAllIn",false);
	}

	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("playerAtSeat = " + this.playerAtSeat);
		sb.append("\n");
		if (this.playerAtSeat != null)
			this.playerAtSeat.toString(sb);
		sb.append("isAllIn = " + this.isAllIn);
		sb.append("\n");
		sb.append("----\n");
	}
	
}
