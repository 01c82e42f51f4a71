/*
 * Holds the betting limits and the allowed buttons for a turn, read from a StringProtocol message
 * under a key prefix the caller gives, and tests whether a given button is allowed.
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

public class BetOptionsData extends DataObject {

	
	
	public int    minRaise;
	public int    maxRaise;
	public int    callAmount;
	public int    gameButtons;

	public BetOptionsData(StringProtocol st,String keyPrefix,DataTypes dataType) throws Exception {
		super(st, keyPrefix,dataType);
		this.minRaise = st.getKeyInt(keyPrefix + "MinRaise",true);
		this.maxRaise = st.getKeyInt(keyPrefix + "MaxRaise",true);
		this.callAmount = st.getKeyInt(keyPrefix + "CallAmount",true);
		this.gameButtons = st.getKeyInt(keyPrefix + "GameButtons",true);
	}

	/**
	 * Treats gameButtons as a bit mask. With gameButtons 6 (binary 110), button 2 gives true and
	 * button 1 gives false. A button value with several bits is true if any one of them is set,
	 * and 0 always gives false.
	 */
	public boolean isBetOption(int button) {
		return ((gameButtons & button) != 0);
	}

	@Override
	public void toString(StringBuffer sbr) {
		super.toString(sbr);		
		sbr.append("minRaise = " + this.minRaise );
		sbr.append("\n");
		sbr.append("maxRaise = " + this.maxRaise );
		sbr.append("\n");
		sbr.append("callAmount = " + this.callAmount );
		sbr.append("\n");
		sbr.append("gameButtons = " + this.gameButtons );
		sbr.append("\n");
		sbr.append("----\n");
	}

	
}
