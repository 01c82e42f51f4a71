/*
 * Base for protocol records: it holds only an enum type and a toString(StringBuffer) hook.
 * Subclasses extend that hook by calling super first, which writes a "----" separator and the type
 * line. The static print helpers dump arrays into the same buffer, one element per line, with a
 * note for null or empty arrays.
 */
package com.nortezo.infra.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;

public class DataObject {
	public static final String KEY_NAME_COUNT = "~Count";
	public static final String VALUE_TRUE = "True";
	
	protected Enum type;
	
	public DataObject() {
	}
	
	public DataObject(Enum type) {
		this(null, null, type);
	}
	
	/**
	 * st and name are ignored here and only type is stored; subclasses do their own key reads
	 * after this call.
	 */
	public DataObject(StringProtocol st, String name, Enum type){
		this.type = type;
	}
	
	public Enum getType(){
		return type;
	}
	
	public void toString(StringBuffer sb){
		sb.append("----\n");
		sb.append("type = " + type);
		sb.append("\n");
	}
	
	public static void printObjectArray(StringBuffer sb, String name, DataObject[] object){
		// Appends the array reference itself, its identity string or "null", before the elements.
		sb.append(name + "=" + object);
		sb.append("\n");
		
		if (object != null && object.length > 0){
			
			for (int i = 0; i < object.length; i++){
				// Null slots are skipped, so the indexes in the dump can have gaps. Each present
				// element writes its own block through its toString.
				if (object[i] != null){
					sb.append(name + "[" + i + "] = ");
					object[i].toString(sb);
				}
			}
		}
		else if (object == null){
			sb.append(name + " array is null");
		}
		else if (object.length == 0){
			sb.append(name + " array lenght is 0");
		}

		// Every path ends with this newline, which also ends the null or empty note line.
		sb.append("\n");
	}
	
	public static void printIntArray(StringBuffer sb, String name, int[] integers){
		sb.append(name + "=" + integers);
		sb.append("\n");
		
		if (integers != null && integers.length > 0){
			
			for (int i = 0; i < integers.length; i++){
				sb.append(name + "[" + i + "] = " + integers[i]);
				sb.append("\n");
			}
		}
		else if (integers == null){
			sb.append(name + " array is null");
		}
		else if (integers.length == 0){
			sb.append(name + " array lenght is 0");
		}
		
		sb.append("\n");
	}
	
	public static void printLongArray(StringBuffer sb, String name, long[] longs){
		sb.append(name + "=" + longs);
		sb.append("\n");
		
		if (longs != null && longs.length > 0){
			
			for (int i = 0; i < longs.length; i++){
				sb.append(name + "[" + i + "] = " + longs[i]);
				sb.append("\n");
			}
		}
		else if (longs == null){
			sb.append(name + " array is null");
		}
		else if (longs.length == 0){
			sb.append(name + " array lenght is 0");
		}
		
		sb.append("\n");
	}

	public static void printStringArray(StringBuffer sb, String name, String[] strings){
		sb.append(name + "=" + strings);
		sb.append("\n");
		
		if (strings != null && strings.length > 0){
			
			for (int i = 0; i < strings.length; i++){
				sb.append(name + "[" + i + "] = " + strings[i]);
				sb.append("\n");
			}
		}
		else if (strings == null){
			sb.append(name + " array is null");
		}
		else if (strings.length == 0){
			sb.append(name + " array lenght is 0");
		}
		
		sb.append("\n");
	}
}
