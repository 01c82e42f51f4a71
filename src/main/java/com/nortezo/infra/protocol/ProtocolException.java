package com.nortezo.infra.protocol;

public class ProtocolException extends Exception {
	private static final long serialVersionUID = 1L;

	public ProtocolException(String filedName) {
		this(filedName, null);
	}

	/**
	 * Null parts are dropped, and the two parts join with no separator, e.g. "ProtocolException
	 * at:Rankmissing".
	 */
	public ProtocolException(String filedName, String detailMessage) {
		super("ProtocolException at:"
				+ ((filedName != null) ? filedName: "")
				+ ((detailMessage != null) ? detailMessage : ""));
	}
}
