/*
 * Holds the amount bet at one seat, decoded from the Id and Amount keys under pre_path. The amount
 * is a long, like the balances elsewhere, and toString prints both fields followed by a separator
 * line.
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

@SuppressWarnings("serial")
public class SeatBetData extends DataObject {

	public int id;
	public long amount;
		
	public SeatBetData(StringProtocol st, String pre_path, DataTypes dataType) throws Exception {
		super(st, pre_path, dataType);
		this.id = st.getKeyInt(pre_path+"Id",true);
		this.amount = st.getKeyLong(pre_path+"Amount",true);
	}

	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("id = " + this.id);
		sb.append("\n");
		sb.append("amount = " + this.amount);
		sb.append("\n");
		sb.append("----\n");
	}
	
}
