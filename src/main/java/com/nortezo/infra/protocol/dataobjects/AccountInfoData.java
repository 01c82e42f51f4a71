/*
 * Account snapshot parsed from a StringProtocol by reading keys formed as prefix plus field name;
 * for example, prefix "Acc." reads "Acc.AccountId", "Acc.Balance" and so on. toString appends
 * every field after the base type line.
 */
package com.nortezo.infra.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;

public class AccountInfoData extends DataObject {
	public String registrationProccess;
	public String accountId;
	public String name;
	public String imageUrl;
	public long balance;
	public int rank;
	public int newMessages;
	
	public AccountInfoData(StringProtocol st, String name, Enum type) throws Exception {
		super(st, name, type);
		
		accountId = st.getKeyString(name + "AccountId", true);
		this.name = st.getKeyString(name + "Name", true);
		imageUrl = st.getKeyString(name + "ImageUrl", true);
		balance = st.getKeyLong(name + "Balance", true);
		rank = st.getKeyInt(name + "Rank", true);
		newMessages = st.getKeyInt(name + "NewMessages", true);
		// RegistrationProccess is the one key here read with false and an extra third argument;
		// every other key passes true.
		this.registrationProccess = st.getKeyString(name + "RegistrationProccess", false, "");
	}

	@Override
	public void toString(StringBuffer sb){
		super.toString(sb);
		sb.append("accountId = " + accountId);
		sb.append("\n");
		sb.append("name = " + name);
		sb.append("\n");
		sb.append("imageUrl = " + imageUrl);
		sb.append("\n");
		sb.append("balance = " + balance);
		sb.append("\n");
		sb.append("rank = " + rank);
		sb.append("\n");
		sb.append("newMessages = " + newMessages);
		sb.append("\n");
		sb.append("registrationProccess = " + registrationProccess);
		sb.append("\n");
		sb.append("----\n");
	}
}
