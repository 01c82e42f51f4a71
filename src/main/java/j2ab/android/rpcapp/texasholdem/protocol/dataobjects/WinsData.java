/*
 * Decodes one pot award from a StringProtocol message: the pot id, the amount won and the
 * PlayerAtSeatData entries listed with it, which are read under indexed sub-prefixes such as
 * "Players0.". toString(StringBuffer) dumps these fields for logging.
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

public class WinsData extends DataObject
{
	public int				potId;
	public long				winAmount;
	public PlayerAtSeatData[]	players;
	
	public WinsData(StringProtocol msg, String prefix, DataTypes dataTypes) throws Exception
	{
		super(msg, prefix, dataTypes);
		
		this.potId = msg.getKeyInt(prefix + "PotId", true);
		this.winAmount = msg.getKeyLong(prefix + "WinAmount", true);
		
		String playersPrefix = prefix + "Players";
		// A count of 0 is accepted and leaves players empty.
		int playersLength = msg.getKeyInt(playersPrefix + "." + "~Count", true);
		this.players = new PlayerAtSeatData[playersLength];
		for (int i = 0; i < this.players.length; i++)
		{
			this.players[i] = new PlayerAtSeatData(msg, playersPrefix + i + ".", null);
		}
	}
	
	@Override
	public void toString(StringBuffer buffer)
	{
		super.toString(buffer);
		
		buffer.append("potId = " + this.potId);
		buffer.append("\n");
		
		// winAmount appears under the label potAmount in this dump.
		buffer.append("potAmount = " + this.winAmount);
		buffer.append("\n");
		
		printObjectArray(buffer, "players", this.players);
		buffer.append("----\n");
	}
}
