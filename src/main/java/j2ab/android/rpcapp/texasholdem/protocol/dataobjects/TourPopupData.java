/*
 * Decodes a tournament popup from a StringProtocol message under a prefix: title and message text,
 * a tournament-over flag, a position and an entry fee. toString(StringBuffer) dumps them as "name
 * = value" lines.
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;
import com.nortezo.infra.utils.AppGenUtils;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

public class TourPopupData extends DataObject
{
	public String	title;
	public String	message;
	public boolean	isTourOver;
	public int		position;
	public String	entryFee;
	
	public TourPopupData(StringProtocol msg, String prefix, DataTypes dataTypes) throws Exception
	{
		super(msg, prefix, dataTypes);
		
		// Title, Position and EntryFee are read with the flag false, and Position and EntryFee
		// also pass a default of 0; Message and IsTourOver pass true.
		this.title = msg.getKeyString(prefix + "Title", false);
		this.message = msg.getKeyString(prefix + "Message", true);
		this.isTourOver = msg.getKeyBoolean(prefix + "IsTourOver", true);
		this.position = msg.getKeyInt(prefix + "Position", false, 0);
		this.entryFee = AppGenUtils.getShortNumberString(msg.getKeyInt(prefix + "EntryFee", false, 0));
	}
	
	@Override
	public void toString(StringBuffer buffer)
	{
		super.toString(buffer);
		
		buffer.append("title = " + this.title);
		buffer.append("\n");
		
		buffer.append("message = " + this.message);
		buffer.append("\n");
		
		buffer.append("isTourOver = " + this.isTourOver);
		buffer.append("\n");
		
		buffer.append("position = " + this.position);
		buffer.append("\n");
		
		buffer.append("entryFee = " + this.entryFee);
		buffer.append("\n");
		
		buffer.append("----\n");
	}
}
