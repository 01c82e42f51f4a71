/*
 * Callback contract for a protocol client: it receives DataObjects through dataObjectReceiver and
 * is told when requests start and stop. It also gets protocolProblem with the server address and
 * one of the five codes declared here, 0 to 4.
 */
package com.nortezo.infra.protocol;

import com.nortezo.infra.protocol.dataobjects.DataObject;

public interface IProtocolListener {

	public static final int PROTOCOL_PROBLEM_RECONNECT = 0;
	public static final int PROTOCOL_PROBLEM_RESEND = 1;
	public static final int PROTOCOL_PROBLEM_LOGIN = 2;
	public static final int PROTOCOL_PROBLEM_FACEBOOK_LOGIN = 3;
	public static final int PROTOCOL_PROBLEM_FACEBOOK_CONNECT = 4;
	
	public boolean dataObjectReceiver(DataObject dataObject);
	
	public void startRequest(boolean isSynchronic);

	public void stopRequest();

	public void protocolProblem(String serverIp, int problemCode);
	
}
