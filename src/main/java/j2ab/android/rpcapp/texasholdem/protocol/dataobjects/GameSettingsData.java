/*
 * Extends the generic game settings with one flag, read from prefix plus TournamentsActive after
 * the base fields are parsed.
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.GameSettingsGenData;

public class GameSettingsData extends GameSettingsGenData 
{
	
	public boolean tournamentsActive;
	
	public GameSettingsData(StringProtocol parser, String prefix, Enum hashKeysMapObject) throws Exception
	{
		super(parser, prefix, hashKeysMapObject);
		tournamentsActive = parser.getKeyBoolean(prefix + "TournamentsActive", true);
	}
	
	public void toString(StringBuffer sb)
	{
		// Unlike the other data objects, this one prints its own field before the base fields.
		sb.append("tournamentsActive = " + this.tournamentsActive); sb.append("\n");
		super.toString(sb);
	}
}
