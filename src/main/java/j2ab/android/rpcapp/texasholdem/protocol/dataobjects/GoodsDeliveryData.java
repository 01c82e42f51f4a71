/*
 * Describes goods sent from one seated player to a list of players, with a URL for the goods. The
 * parsing constructor reads From. as a nested player, then GoodsUrl, then the ToPlayers count and
 * one nested player per index, such as "ToPlayers0.". The direct constructor takes ready values
 * and runs the no-argument DataObject constructor.
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

public class GoodsDeliveryData extends DataObject
{
	/**
	 * Data about the player who sending the goods
	 */
	public PlayerAtSeatData from;
	/**
	 * Array containing all players which recieve the goods
	 */
	public PlayerAtSeatData[] toPlayers;
	/**
	 * URL for the goods - depending on the goods
	 */
	public String goodsUrl;
	
	public GoodsDeliveryData(PlayerAtSeatData from, PlayerAtSeatData[] toPlayers, String goodsUrl)
	{
		this.from = from;
		this.toPlayers = toPlayers;
		this.goodsUrl = goodsUrl;
	}


	public GoodsDeliveryData(StringProtocol parser, String prefix, DataTypes objectType) throws Exception 
	{
		super(parser, prefix, objectType);
		
		String listPlayerPrefix;
		String keyPrefix;
		int i, totalPlayers;
		
		// The sender's keys sit under prefix plus From., read with a null object type like every
		// nested player here.
		this.from = new PlayerAtSeatData(parser, prefix + "From.", null); 
		
		keyPrefix = prefix + "GoodsUrl";
		this.goodsUrl = parser.getKeyString(keyPrefix, true);
		
		keyPrefix = prefix + "ToPlayers";
		listPlayerPrefix = keyPrefix + "." + "~Count";
		totalPlayers = parser.getKeyInt(listPlayerPrefix, true);
		this.toPlayers = new PlayerAtSeatData[totalPlayers];
		for (i = 0; i < this.toPlayers.length; i++)
		{
			this.toPlayers[i] = new PlayerAtSeatData(parser, keyPrefix + i + ".", null); 
		}
	}
	
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		sb.append("from = " + this.from); sb.append("\n");
		// The guard lets toString work when the direct constructor was given a null sender.
		if (this.from != null)
		{
			this.from.toString(sb);
		}
		
		sb.append("goodsUrl = " + this.goodsUrl); sb.append("\n");
		printObjectArray(sb, "toPlayers", this.toPlayers);
		sb.append("----\n");
		
	}
}
