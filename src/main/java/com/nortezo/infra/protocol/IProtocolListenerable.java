/*
 * Contract for the side that owns protocol listeners: it subscribes and unsubscribes them, pushes
 * a DataObject onward with addForwardDataObject, and switches protocol data on or off. The five
 * INIT_CODE constants run from 0 to 4.
 */
package com.nortezo.infra.protocol;

import com.nortezo.infra.protocol.dataobjects.DataObject;

public interface IProtocolListenerable {
	
	public static final int INIT_CODE_REGULAR = 0;
	public static final int INIT_CODE_AUTO_RELOGIN = 1;
	public static final int INIT_CODE_MANUALLY_RELOGIN = 2;
	public static final int INIT_CODE_MANUALLY_LOGIN = 3;
	public static final int INIT_CODE_PARSING_RECOVERY = 4;
	
	public void addForwardDataObject(DataObject dataObject);
	
	public void subscribeListener(IProtocolListener protocolListener);
	
	public void unSubscribeListener(IProtocolListener protocolListener);
	
	public void setActivateProtocolData(boolean isActivateProtocolData);
	
}
