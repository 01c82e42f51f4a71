/*
 * Builds the start-of-hand state from a key/value StringProtocol message, reading every key under
 * a caller-given prefix inside the constructor. Arrays are decoded from a "~Count" key and then
 * one nested object per index, each reading its own keys under an extended prefix.
 * toString(StringBuffer) dumps the result as "name = value" lines.
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.ProtocolException;
import com.nortezo.infra.protocol.dataobjects.DataObject;
import com.nortezo.infra.utils.AppGenUtils;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

public class StartGameData extends DataObject
{
	public SeatBetData[]		seatsBet;
	public PlayerData[]			players;
	public int					dealerIndex;
	public String				tableSmallBlind;
	public String				tableBigBlind;
	public PlayerStartActionData	smallBlind;
	public PlayerStartActionData	bigBlind;
	
	public StartGameData(StringProtocol msg, String prefix, DataTypes dataTypes) throws Exception
	{
		super(msg, prefix, dataTypes);
		
		String seatsBetPrefix = prefix + "SeatsBet";
		// With prefix "StartGame." the count comes from "StartGame.SeatsBet.~Count", and seat 0
		// reads under "StartGame.SeatsBet0.": the count key has a dot after the name, the element
		// prefix puts the index there.
		int seatsBetLength = msg.getKeyInt(seatsBetPrefix + "." + "~Count", true);
		this.seatsBet = new SeatBetData[seatsBetLength];
		for (int i = 0; i < this.seatsBet.length; i++)
		{
			this.seatsBet[i] = new SeatBetData(msg, seatsBetPrefix + i + ".", null);
		}
		
		String playersPrefix = prefix + "Players";
		int playersLength = msg.getKeyInt(playersPrefix + "." + "~Count", true);
		// A players count of 0 throws ProtocolException before any PlayerData is built; seatsBet
		// has no such check and may be empty.
		if (playersLength == 0)
		{
			throw new ProtocolException("StartGame.Players.~Count", "the players count is 0");
		}
		
		this.players = new PlayerData[playersLength];
		for (int i = 0; i < this.players.length; i++)
		{
			this.players[i] = new PlayerData(msg, playersPrefix + i + ".", null);
		}
		
		this.dealerIndex = msg.getKeyInt(prefix + "DealerIndex", true);
		// Blinds are kept only as display strings from AppGenUtils.getShortNumberString, not as
		// integers.
		this.tableSmallBlind = AppGenUtils.getShortNumberString(msg.getKeyInt(prefix + "TableSmallBlind", true));
		this.tableBigBlind = AppGenUtils.getShortNumberString(msg.getKeyInt(prefix + "TableBigBlind", true));
		this.smallBlind = new PlayerStartActionData(msg, prefix + "SmallBlind.", null);
		this.bigBlind = new PlayerStartActionData(msg, prefix + "BigBlind.", null);
		
	}
	
	@Override
	public void toString(StringBuffer buffer)
	{
		super.toString(buffer);
		
		printObjectArray(buffer, "seats", this.seatsBet);
		printObjectArray(buffer, "players", this.players);
		
		buffer.append("dealerIndex = " + this.dealerIndex);
		buffer.append("\n");
		
		buffer.append("tableSmallBlind = " + this.tableSmallBlind);
		buffer.append("\n");
		
		buffer.append("tableBigBlind = " + this.tableBigBlind);
		buffer.append("\n");
		
		// The reference is appended by string concatenation first, then its fields are dumped only
		// when it is non-null.
		buffer.append("smallBlind = " + this.smallBlind);
		buffer.append("\n");
		
		if (this.smallBlind != null)
		{
			this.smallBlind.toString(buffer);
		}
		
		buffer.append("bigBlind = " + this.bigBlind);
		buffer.append("\n");
		
		if (this.bigBlind != null)
		{
			this.bigBlind.toString(buffer);
		}
		
		buffer.append("----\n");
	}
}
