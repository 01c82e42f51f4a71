/*
 * Reads one category of a buddy list from a StringProtocol message: its title, list code, paging
 * values and status, then a count and that many BuddyInfoData entries, each read under its own
 * indexed key prefix. toString dumps the fields and then each buddy in turn.
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

import java.util.Vector;

public class BuddiesCategoryData extends DataObject {
	
	public String title;
	public int listCode;
	public int totalCount;
	public int startIndex;
	public int status; // 1 - friends, 2 - pending 
	
	public BuddyInfoData[] buddies;
	public Vector<BuddyInfoData> buddiesVec ;
	
	public static final int BUDDY_STATUS_FRIEND = 1;
	public static final int BUDDY_STATUS_PENDING = 2;


	public BuddiesCategoryData(StringProtocol st,String keyPrefix, DataTypes dataType) throws Exception {
		super(st, keyPrefix,dataType);

		this.title      = st.getKeyString(keyPrefix + "Title",true);
		this.listCode   = st.getKeyInt(keyPrefix + "ListCode",true);
		this.totalCount = st.getKeyInt(keyPrefix + "TotalCount",true);
		this.startIndex = st.getKeyInt(keyPrefix + "StartIndex",true);
		this.status = st.getKeyInt(keyPrefix + "Status",true);
		// The count and the entries use different key shapes. With keyPrefix "C." the count is at
		// "C.Buddies.~Count", while the entries start at "C.Buddies0.", "C.Buddies1." and so on. A
		// count of 0 yields an empty array.
		String buddiesPrefix = keyPrefix + "Buddies";                
		int buddiesCount = st.getKeyInt(buddiesPrefix + "." + "~Count", true);
		this.buddies = new BuddyInfoData[buddiesCount];
		for (int i = 0 ; i < this.buddies.length ; i++) { 
			// Each entry is built with a null data type and reads its own fields under its indexed
			// prefix.
			this.buddies[i] = new BuddyInfoData(st, buddiesPrefix + i + ".",null);
		}
	}
	
	/**
	 * Leaves every field at its default value, so buddies stays null until it is set.
	 */
	public BuddiesCategoryData() {
	
	}

	@Override
	public void toString(StringBuffer sbr) {
		super.toString(sbr);		
		sbr.append("title = " + this.title );
		sbr.append("\n");
		sbr.append("listCode = " + this.listCode );
		sbr.append("\n");
		sbr.append("totalCount = " + this.totalCount );
		sbr.append("\n");
		sbr.append("startIndex = " + this.startIndex );
		sbr.append("\n");
		printObjectArray(sbr, "buddies", this.buddies);
		sbr.append("status = " + this.status );
		sbr.append("\n");
		sbr.append("----\n");
	}

}
