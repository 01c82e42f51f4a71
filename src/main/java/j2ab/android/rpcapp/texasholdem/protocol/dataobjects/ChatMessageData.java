/*
 * Holds one chat line, either built directly or parsed from the protocol keys prefix plus Sender,
 * Message and Color.
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;

import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

/**
 * This class holds data for Chat message
 */
public class ChatMessageData extends DataObject 
{
	
	/** Used for parsing */
	public static final String HASH_KEY_COLOR = "Color";
	public static final String HASH_KEY_SENDER = "Sender";
	public static final String HASH_KEY_TEXT = "Text";
	
	/**
	 * As a Java int this literal equals -1; it serves both as the field initializer and as the
	 * fallback when parsing.
	 */
	public static final int DEFAULT_MESSAGE_COLOR = 0xFFFFFFFF;
	/** Name of the player who sent the message */
	public String sender;          
	/** The message itself */
	public String message; 
	
	/** 
	 * text color. 
	 * By default is ChatMessageData.DEFAULT_MESSAGE_COLOR
	 */
	public int color = ChatMessageData.DEFAULT_MESSAGE_COLOR;     
	
	/**
	 * Calls no DataObject constructor explicitly, so Java runs its no-argument constructor and no
	 * object type is passed here.
	 */
	public ChatMessageData(String sender, String message, int color)
	{
		this.sender = sender;
		this.message = message;
		this.color = color;
	}
	
	public ChatMessageData(StringProtocol parser, String prefix, DataTypes objectType) throws Exception
	{
		super(parser, prefix, objectType);
		
		String tempString;
		
		tempString = prefix + ChatMessageData.HASH_KEY_SENDER;
		this.sender = parser.getKeyString(tempString, true);
		// The message key is the literal Message; HASH_KEY_TEXT is not used in parsing.
		tempString = prefix + "Message";
		this.message = parser.getKeyString(tempString, true);
		tempString = prefix + ChatMessageData.HASH_KEY_COLOR;
		// Unlike sender and message, color is read with the flag false and DEFAULT_MESSAGE_COLOR
		// as the fallback argument.
		this.color = parser.getKeyInt(tempString, false, ChatMessageData.DEFAULT_MESSAGE_COLOR);
	}

	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		sb.append("color = " + this.color); sb.append("\n");
		sb.append("sender = " + this.sender); sb.append("\n");
		sb.append("message = " + this.message); sb.append("\n");
		sb.append("----\n");
	}
}
