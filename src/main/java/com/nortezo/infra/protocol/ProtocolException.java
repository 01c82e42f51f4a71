/*
 * Checked exception whose message joins a fixed prefix, the field name and the detail with no
 * separator and drops each null part, so ("Count", "missing") gives "ProtocolException
 * at:Countmissing".
 */
package com.nortezo.infra.protocol;

public class ProtocolException extends Exception {
	private static final long serialVersionUID = 1L;

	public ProtocolException(String fieldName) {
		this(fieldName, null);
	}

	public ProtocolException(String fieldName, String detailMessage) {
		super("ProtocolException at:"
				+ ((fieldName != null) ? fieldName: "")
				+ ((detailMessage != null) ? detailMessage : ""));
	}
}
