/*
 * Decodes a tournament type, a name and an integer id, from a StringProtocol message under a
 * prefix, and dumps both as "name = value" lines ending with "----".
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

public class TourTypeData extends DataObject
{
	public String	name;
	public int		id;
	
	public TourTypeData(StringProtocol msg, String prefix, DataTypes dataTypes) throws Exception
	{
		super(msg, prefix, dataTypes);
		
		this.name = msg.getKeyString(prefix + "Name", true);
		// Unlike the id in TableData, this id is an int, not a string.
		this.id = msg.getKeyInt(prefix + "Id", true);
	}
	
	@Override
	public void toString(StringBuffer buffer)
	{
		super.toString(buffer);
		
		buffer.append("name = " + this.name);
		buffer.append("\n");
		
		buffer.append("id = " + this.id);
		buffer.append("\n");
		
		buffer.append("----\n");
	}
}
