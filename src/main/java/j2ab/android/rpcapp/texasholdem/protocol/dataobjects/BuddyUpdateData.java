/*
 * Reads a buddy update from a StringProtocol message: the buddy's id, two int lists and an online
 * status. Each list is stored as a count followed by indexed values. toString prints the id, both
 * lists and then the status.
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

public class BuddyUpdateData extends DataObject {
	public String buddyId;
	public int[] fromList;
	public int[] toList;
	public int onLineStatus; 

	public BuddyUpdateData(StringProtocol st,String keyPrefix, DataTypes dataType) throws Exception {
		super(st, keyPrefix,dataType);

		this.buddyId = st.getKeyString(keyPrefix + "BuddyId",true);
		// With keyPrefix "U." the count is read from "U.FromList.~Count", but the values come from
		// "U.FromList0", "U.FromList1" and so on, with no dot before the index. toList follows the
		// same pattern.
		String sFromListPrefix = keyPrefix + "FromList";                
		int fromListCount = st.getKeyInt(sFromListPrefix + "." + "~Count", true);
		this.fromList =  new int[fromListCount];
		for (int i = 0 ; i < this.fromList.length ; i++) { 
			this.fromList[i] = st.getKeyInt(sFromListPrefix + i, true);
		}
		String sToListPrefix = keyPrefix + "ToList";                
		int toListCount = st.getKeyInt(sToListPrefix + "." + "~Count", true);
		this.toList =  new int[toListCount];
		for (int i = 0 ; i < this.toList.length ; i++) { 
			this.toList[i] = st.getKeyInt(sToListPrefix + i, true);
		}
		// The status is the only read in this constructor that passes false instead of true.
		this.onLineStatus = st.getKeyInt(keyPrefix + "OnlineStatus",false);
	}

	@Override
	public void toString(StringBuffer sbr) {
		super.toString(sbr);		
		sbr.append("buddyId = " + this.buddyId );
		sbr.append("\n");
		printIntArray(sbr, "fromList", this.fromList);
		printIntArray(sbr, "toList", this.toList);
		sbr.append("onLineStatus = " + this.onLineStatus );
		sbr.append("\n");
		sbr.append("----\n");
	}

}
