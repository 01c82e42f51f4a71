/*
 * Identifies a player by id together with the seat number they occupy. It is either built directly
 * from values or decoded from the SeatId and PlayerId keys under a prefix, and the other classes
 * here nest it under "PlayerAtSeat.".
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

@SuppressWarnings("serial")
public class PlayerAtSeatData extends DataObject {

	public int seatId;
	public String playerId;
	
	/**
	 * Builds a seat entry from known values without reading any protocol data.
	 */
	public PlayerAtSeatData(String playerId, int seatId) {
		super();
		this.seatId = seatId;
		this.playerId = playerId;
	}

	public PlayerAtSeatData(StringProtocol st, String pre_path, DataTypes dataType) throws Exception {
		super(st, pre_path, dataType);
		this.seatId = st.getKeyInt(pre_path+"SeatId",true);
		this.playerId = st.getKeyString(pre_path+"PlayerId",true);
	}

	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("seatId = " + this.seatId);
		sb.append("\n");
		sb.append("playerId = " + this.playerId);
		sb.append("\n");
		sb.append("----\n");
	}
	
}
