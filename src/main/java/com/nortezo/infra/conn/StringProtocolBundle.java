/*
 * A mutable record that carries one protocol message and its send details between threads. Every
 * field is set and read through plain accessors, and no setter checks its value.
 */
package com.nortezo.infra.conn;

/**
 * One protocol message with its send and receive details. Type 0 is a message sent or received,
 * type 1 a "sent OK" event of the connector. The bundle is shared between the UI, sender,
 * receiver and parser threads, so its fields are volatile.
 */
public class StringProtocolBundle {
	private volatile int type;
	private volatile String message;
	private volatile String messageType;
	private volatile long sendTime;
	/**
	 * Taken from the wall clock in milliseconds when the bundle is built. It is the only field
	 * that never changes, so it is final instead of volatile.
	 */
	private final long createTime;
	private volatile boolean synchronic;
	private volatile Enum expectedResponse;
	private volatile boolean mustSession;
	/**
	 * Starts at 0 and only grows, through updateSendRetries.
	 */
	private volatile int sendRetries;

	public StringProtocolBundle(int type) {
		this.type = type;
		this.createTime = System.currentTimeMillis();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public boolean isSynchronic() {
		return synchronic;
	}

	public void setSynchronic(boolean synchronic) {
		this.synchronic = synchronic;
	}

	public Enum getExpectedResponse() {
		return expectedResponse;
	}

	public void setExpectedResponse(Enum expectedResponse) {
		this.expectedResponse = expectedResponse;
	}

	public boolean isMustSession() {
		return mustSession;
	}

	public void setMustSession(boolean mustSession) {
		this.mustSession = mustSession;
	}

	/**
	 * The number of times the message was written and flushed.
	 */
	public int getSendRetries() {
		return sendRetries;
	}

	/**
	 * Synchronized because ++ on a volatile field is a separate read and write. Without the lock,
	 * two threads counting at once could lose one increment: both read 2 and both write 3.
	 */
	public synchronized void updateSendRetries() {
		sendRetries++;
	}
}
