/*
 * Reads a pending buddy request as two PlayerAtSeatData records. The sender is read under the
 * "From." sub-prefix and the other player under "ToPlayer.", and each gets a null data type.
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

public class BuddyRequestDeliveryData extends DataObject {
	
	//About the one who wait for approve of adding buddy..
	public PlayerAtSeatData from;
	// Other player.
	public PlayerAtSeatData toPlayer;

	public BuddyRequestDeliveryData(StringProtocol st,String keyPrefix, DataTypes dataType) throws Exception {
		super(st, keyPrefix,dataType);
		this.from = new PlayerAtSeatData(st, keyPrefix + "From." ,null);	
		this.toPlayer = new PlayerAtSeatData(st, keyPrefix + "ToPlayer." ,null);	
	}

	@Override
	public void toString(StringBuffer sbr) {
		super.toString(sbr);		
		// Prints each player first through string concatenation, which calls its toString(). It
		// then appends that player's own field dump whenever the reference is not null.
		sbr.append("from = " + this.from );
		sbr.append("\n");
		if (this.from != null) {
			this.from.toString(sbr);
		}
		sbr.append("toPlayer = " + this.toPlayer );
		sbr.append("\n");
		if (this.toPlayer != null) {
			this.toPlayer.toString(sbr);
		}
		sbr.append("----\n");
	}

}
