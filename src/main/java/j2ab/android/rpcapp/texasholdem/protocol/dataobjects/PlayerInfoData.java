/*
 * Decodes a player profile entry with id, name, picture link, balance, rank and a numeric status,
 * reading every key under pre_path with true as the second argument, and prints the fields one per
 * line for logging.
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

@SuppressWarnings("serial")
public class PlayerInfoData extends DataObject {

	public String id;
	public String name;
	public String imageUrl;
	public long balance;
	public int rank;
	public int status;
	/**
	 * These are the values for status. The field stores the raw integer from the Status key, so
	 * values outside 1 to 3 are kept as they arrive.
	 */
	public static final int PLYER_STATUS_NONE = 1;
	public static final int PLYER_STATUS_ADD = 2;
	public static final int PLYER_STATUS_PENDING = 3;
	
	public PlayerInfoData(StringProtocol st, String pre_path, DataTypes dataType)
			throws Exception {
		super(st, pre_path, dataType);

		this.id = st.getKeyString(pre_path+"Id", true);
		this.name = st.getKeyString(pre_path+"Name", true);
		this.imageUrl = st.getKeyString(pre_path+"ImageUrl", true);
		this.balance = st.getKeyLong(pre_path+"Balance", true);
		
		this.rank = st.getKeyInt(pre_path+"Rank",true);
		this.status = st.getKeyInt(pre_path+"Status",true);
	}

	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);

		// The id field is printed under the label accountId.
		sb.append("accountId = " + this.id);
		sb.append("\n");
		
		sb.append("name = " + this.name);
		sb.append("\n");
		
		sb.append("imageUrl = " + this.imageUrl);
		sb.append("\n");
		
		sb.append("balance = " + this.balance);
		sb.append("\n");
		
		sb.append("rank = " + this.rank);
		sb.append("\n");
		
		sb.append("status = " + this.status);
		sb.append("\n");
		sb.append("----\n");
	}
}
