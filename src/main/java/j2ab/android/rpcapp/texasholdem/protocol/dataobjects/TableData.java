/*
 * Decodes a full table state from a StringProtocol message in the constructor, all under one
 * prefix: name and id, seat bets, players, pot amounts, community cards, and blind and game
 * settings. Object arrays give each element an indexed sub-prefix, while primitive arrays read one
 * value per indexed key. toString(StringBuffer) writes each field as a "name = value" line,
 * closing with "----".
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;
import com.nortezo.infra.utils.AppGenUtils;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

public class TableData extends DataObject
{
	/**
	 * Values 1 and 2 for gameType; nothing in this class compares gameType with them.
	 */
	public static final int		GAME_TYPE_CASH	= 1;
	public static final int		GAME_TYPE_TOUR	= 2;
	
	public String				name;
	public String				id;
	public SeatBetData[]		seatsBet;
	public PlayerData[]			players;
	public long[]				pots;
	public int[]				communityCards;
	public int					dealerIndex;
	public boolean				isGame;
	public String				tableSmallBlind;
	public String				tableBigBlind;
	public int					gameType;
	public int					tableCategory;
	
	public TableData(StringProtocol msg, String prefix, DataTypes dataTypes) throws Exception
	{
		super(msg, prefix, dataTypes);
		
		this.name = msg.getKeyString(prefix + "Name", true);
		this.id = msg.getKeyString(prefix + "Id", true);
		
		String seatsBetPrefix = prefix + "SeatsBet";
		int seatsBetLength = msg.getKeyInt(seatsBetPrefix + "." + "~Count", true);
		this.seatsBet = new SeatBetData[seatsBetLength];
		for (int i = 0; i < this.seatsBet.length; i++)
		{
			this.seatsBet[i] = new SeatBetData(msg, seatsBetPrefix + i + ".", null);
		}
		
		String playersPrefix = prefix + "Players";
		int playersLength = msg.getKeyInt(playersPrefix + "." + "~Count", true);
		// Unlike StartGameData, a players count of 0 is accepted here and leaves an empty array.
		this.players = new PlayerData[playersLength];
		for (int i = 0; i < this.players.length; i++)
		{
			this.players[i] = new PlayerData(msg, playersPrefix + i + ".", null);
		}
		
		// Pots and community cards are primitive lists. With prefix "Table." and a count of 2
		// under "Table.Pots.~Count", longs are read from "Table.Pots0" and "Table.Pots1", with no
		// trailing dot.
		String potsPrefix = prefix + "Pots";
		int potsLength = msg.getKeyInt(potsPrefix + "." + "~Count", true);
		this.pots = new long[potsLength];
		for (int i = 0; i < this.pots.length; i++)
		{
			this.pots[i] = msg.getKeyLong(potsPrefix + i, true);
		}
		
		String communityCardsPrefix = prefix + "CommunityCards";
		int communityCardsArrayLength = msg.getKeyInt(communityCardsPrefix + "." + "~Count", true);
		this.communityCards = new int[communityCardsArrayLength];
		for (int i = 0; i < this.communityCards.length; i++)
		{
			this.communityCards[i] = msg.getKeyInt(communityCardsPrefix + i, true);
		}
		
		// DealerIndex alone is read with the flag false and a default of -1; every other key in
		// this constructor passes true.
		this.dealerIndex = msg.getKeyInt(prefix + "DealerIndex", false, -1);
		this.isGame = msg.getKeyBoolean(prefix + "IsGame", true);
		this.tableSmallBlind = AppGenUtils.getShortNumberString(msg.getKeyInt(prefix + "TableSmallBlind", true));
		this.tableBigBlind = AppGenUtils.getShortNumberString(msg.getKeyInt(prefix + "TableBigBlind", true));
		this.gameType = msg.getKeyInt(prefix + "GameType", true);
		this.tableCategory = msg.getKeyInt(prefix + "TableCategory", true);
	}
	
	@Override
	public void toString(StringBuffer buffer)
	{
		super.toString(buffer);
		
		buffer.append("name = " + this.name);
		buffer.append("\n");
		
		// The id field is printed under the label tableId.
		buffer.append("tableId = " + this.id);
		buffer.append("\n");
		
		printObjectArray(buffer, "seats", this.seatsBet);
		printObjectArray(buffer, "players", this.players);
		printLongArray(buffer, "pots", this.pots);
		printIntArray(buffer, "communityCards", this.communityCards);
		
		buffer.append("dealerIndex = " + this.dealerIndex);
		buffer.append("\n");
		
		buffer.append("isGame = " + this.isGame);
		buffer.append("\n");
		
		buffer.append("tableSmallBlind = " + this.tableSmallBlind);
		buffer.append("\n");
		
		buffer.append("tableBigBlind = " + this.tableBigBlind);
		buffer.append("\n");
		
		buffer.append("gameType = " + this.gameType);
		buffer.append("\n");
		
		buffer.append("tableCategory = " + this.tableCategory);
		buffer.append("\n");
		
		buffer.append("----\n");
	}
}
