/*
 * Holds one buddy's name, id, join date, image URL, rank, online status and game type, read from a
 * StringProtocol message under a key prefix. The boolean constructor builds an empty placeholder
 * instead. The ONLINE_STATUS_ constants name the onlineStatus values 1 to 3, and the BUDDY_ACTION_
 * constants number buddy actions from 1 to 5.
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

public class BuddyInfoData extends DataObject {
	public String name;
	public String id;
	public String imageUrl;
	public String joinDate; 
	public int onlineStatus; // 1 - offline, 2 - online, 3 - online and playing
	public int rank;
	public int gameType;

	public static final int ONLINE_STATUS_OFFLINE = 1;
	public static final int ONLINE_STATUS_ONLINE = 2;
	public static final int ONLINE_STATUS_PLAYING = 3;

	
	public static final int BUDDY_ACTION_JOIN = 1;
	public static final int BUDDY_ACTION_REMOVE = 2;
	public static final int BUDDY_ACTION_ACCEPT = 3;
	public static final int BUDDY_ACTION_REJECT = 4;
	public static final int BUDDY_ACTION_ADD = 5;

	public boolean isStub;
	
	
	public BuddyInfoData(StringProtocol st,String keyPrefix, DataTypes dataType) throws Exception {
		super(st, keyPrefix,dataType);

		this.name         = st.getKeyString(keyPrefix + "Name",true);
		this.id         = st.getKeyString(keyPrefix + "Id",true);
		this.joinDate     = st.getKeyString(keyPrefix + "JoinDate",true);
		this.imageUrl     = st.getKeyString(keyPrefix + "ImageUrl",true);
		this.rank     = st.getKeyInt(keyPrefix + "Rank",true);
		this.onlineStatus = st.getKeyInt(keyPrefix + "OnlineStatus",true);
		// gameType is the only read in this constructor that passes false and an extra -1
		// argument.
		this.gameType = st.getKeyInt(keyPrefix + "GameType", false, -1);
	}

	/**
	 * Builds a placeholder in which only isStub and id are set, with id an empty string rather
	 * than null. name, imageUrl and joinDate stay null, and the int fields stay 0.
	 */
	public BuddyInfoData(boolean isStub) {
		this.isStub  = isStub;
		id = "";
	}

	@Override
	public void toString(StringBuffer sbr) {
		super.toString(sbr);		
		sbr.append("name = " + this.name );
		sbr.append("\n");
		// The id field is printed under the label playerId.
		sbr.append("playerId = " + this.id );
		sbr.append("\n");
		sbr.append("joinDate = " + this.joinDate );
		sbr.append("\n");
		sbr.append("imageUrl = " + this.imageUrl );
		sbr.append("\n");
		sbr.append("onlineStatus = " + this.onlineStatus );
		sbr.append("\n");
		sbr.append("rank = " + this.rank );
		sbr.append("\n");
		sbr.append("gameType = " + this.gameType );
		sbr.append("\n");
		sbr.append("----\n");
	}

}
