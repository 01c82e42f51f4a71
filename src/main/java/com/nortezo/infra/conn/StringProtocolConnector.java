/*
 * Keeps one TCP connection to a server and exchanges UTF-8 text messages, each ended by a zero
 * byte. The constructor starts two daemon threads. The sender drains a queue one message at a time
 * while the mode is MODE_QUEUE. The receiver reads from the socket in any other non-zero mode,
 * splits input on zero bytes and passes whole messages to the listener. init supplies host and
 * port for openConnection, and the mode must then be set so the threads wake; closing or an error
 * drops the mode to MODE_NO_CONNECTION, which parks both threads.
 */
package com.nortezo.infra.conn;

import com.nortezo.infra.utils.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Vector;

public class StringProtocolConnector {
	
	public static final int ERROR_CODE_CONNECTION = 1;
	public static final int ERROR_CODE_SESSION = 2;
	public static final int ERROR_CODE_SERVER_DISCONNECT = 3;
	
	/**
	 * trySend retries up to this many times on exceptions other than SocketException, which ends
	 * the attempt at once.
	 */
	private static final int SOCKET_MAX_ATTEMPTS = 3;

	/**
	 * Any non-zero mode lets the receiver read, but only MODE_QUEUE lets the sender drain the
	 * queue; in MODE_SYNC messages go out through send() on the caller's thread.
	 */
	public static final int MODE_NO_CONNECTION = 0;
	public static final int MODE_QUEUE = 1;
	public static final int MODE_SYNC = 2;
	private int connectorMode;

	/**
	 * Appended to bundles that require a session; while it is null those bundles fail with
	 * ERROR_CODE_SESSION.
	 */
	public String sessionId;
	
	private Socket socketConn = null;
	private DataInputStream dis = null;
	private DataOutputStream dos = null;
	
	private String serverAddress;
	/**
	 * Resolved once after each init; if resolution fails, serverAddress keeps the default address
	 * given to init.
	 */
	private String serverHostAddress;
	private boolean checkHostResolved;
	private int serverPort;
	
	private Vector<StringProtocolBundle> queueMsg = null;

	/**
	 * Holds bytes received after the last zero byte so a message split across reads is completed
	 * by the next read.
	 */
	ByteArrayOutputStream readBuffer;
	private byte[] buffer;
	
	/**
	 * Static, so the counts add up across every connector instance.
	 */
	private static int recieveTraffic;
	private static int sendTraffic;
	
	public IStringProtocolListener iResponseListener;
	ArrayList<StringProtocolBundle> respMsg;

	private Sender sender;
	private Receiver receiver;

	/**
	 * The threads start here but wait, because the mode is still MODE_NO_CONNECTION.
	 */
	public StringProtocolConnector(IStringProtocolListener listener) {
		iResponseListener = listener;
		queueMsg = new Vector<StringProtocolBundle>();
		resetTrafficCounters();
		readBuffer = new ByteArrayOutputStream();
		buffer = new byte[4 * 1024];
		this.respMsg = new ArrayList<StringProtocolBundle>();
		setConnectorMode(MODE_NO_CONNECTION);

		sender = new Sender();
		sender.start();
		receiver = new Receiver();
		receiver.start();
	}

	public void init(String address, int port, String defaultaddress) {
		MyLog.printLog(this, "init() address="+address+"   port="+port+
				"   defaultaddress="+defaultaddress);

		serverAddress = defaultaddress;
		serverHostAddress = address;
		checkHostResolved = true;
		serverPort = port;
	}

	/**
	 * Both threads re-check the mode only when woken, so every mode change must notify them; the
	 * null checks cover the call from the constructor, which runs before the threads exist.
	 */
	public void setConnectorMode(int connectorMode) {
		
		this.connectorMode = connectorMode;
		if (sender != null) {
			sender.wakeUp();
		}
		if (receiver != null) {
			receiver.wakeUp();
		}
		
		//Wait thread for start 
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing while a socket exists, so a second call reuses the open connection; timeout is
	 * the connect timeout in milliseconds.
	 */
	public synchronized void openConnection(int timeout) throws Exception {

		if (socketConn == null) {
			MyLog.printLog(this, "openConnection()");

			if (checkHostResolved) {
				checkHostResolved = false;
				try {
					InetAddress ia = InetAddress.getByName(serverHostAddress);
					MyLog.printLog(this,
							"openConnection() InetAddress " + serverHostAddress + " = " + ia.getHostAddress());
					serverAddress = ia.getHostAddress();
				} catch (UnknownHostException e2) {
					MyLog.printException(this, e2, "openConnection() InetAddress.getByName");
				}
			}

			MyLog.printLog(this, "openConnection() serverAddress = " + serverAddress);

			socketConn = new Socket();
			InetSocketAddress isa = new InetSocketAddress(serverAddress, serverPort);
			socketConn.connect(isa, timeout);
			socketConn.setKeepAlive(true);
			// Disabling Nagle's algorithm sends each small zero-terminated message without delay.
			socketConn.setTcpNoDelay(true);
			socketConn.setSoLinger(true, 1000);

			MyLog.printLog(this, "openConnection() socketConn initialize complete");
			
			dis = new DataInputStream(socketConn.getInputStream());
			dos = new DataOutputStream(socketConn.getOutputStream());
		}
	}

	/**
	 * The mode is cleared before the streams close, so the receiver's read failure that follows
	 * finds MODE_NO_CONNECTION and postConnectionProblem stays silent instead of reporting again.
	 */
	public synchronized void closeConnection() {
		MyLog.printLog(this, "closeConnection start socketConn="+socketConn);
		
		if (socketConn != null) {
			connectorMode = MODE_NO_CONNECTION;
			try {
				if (dis != null) {
					socketConn.shutdownInput();
					dis.close();
				}
				if (dos != null) {
					socketConn.shutdownOutput();
					dos.close();
				}
				if (socketConn != null) {
					socketConn.close();
				}
				MyLog.printLog(this, "closeConnection finished closed socket I/O");
			} catch (IOException ioe) {
				MyLog.printException(this, ioe, "Problem Closing connection");
			} finally {
				// Reset here, since closing the input stream closes the socket and the shutdown
				// after it throws: partial bytes must not reach the next connection.
				if (readBuffer != null) {
					readBuffer.reset();
				}
				dis = null;
				dos = null;
				socketConn = null;
			}
		}
		
		// Runs even when no socket was open, so both threads are woken and park again.
		setConnectorMode(MODE_NO_CONNECTION);
		MyLog.printLog(this, "closeConnection end");
	}

	/**
	 * Ends both threads and drops the listener and the queue, so nothing may be queued after this.
	 */
	public synchronized void onDispose() {
		MyLog.printLog(this, "onDispose!!!");
		
		closeConnection();
		if (readBuffer != null) {
			try {
				readBuffer.close();
			} catch (IOException e) {
				MyLog.printException(this, e);
			}
		}
		iResponseListener = null;
		queueMsg = null;
		sender.dispose();
		receiver.dispose();
	}

	/**
	 * Returns 0, ERROR_CODE_SESSION or ERROR_CODE_CONNECTION; only a connection error closes the
	 * socket, a missing session leaves it open.
	 */
	public synchronized int send(StringProtocolBundle message) {
		int code = trySend(message);
		switch (code) {
		case ERROR_CODE_CONNECTION:
			MyLog.printLog(this, "Problem at send() when trying to send " + message.getMessageType());
			closeConnection();
			break;

		default:
			break;
		}
		return code;
	}

	/**
	 * contains compares with the bundle's equals, so a message already waiting is not added twice.
	 */
	public void sendQueue(StringProtocolBundle message) {
		if (!queueMsg.contains(message)) {
			queueMsg.add(message);
			sender.wakeUp();
		}
	}

	public boolean isConnection() {
		return socketConn != null && socketConn.isConnected();
	}

	/**
	 * The sender peeks first and removes only after a successful send, so a failed message stays
	 * at the head for the next attempt.
	 */
	private StringProtocolBundle dequeueFirst(boolean remove) {
		return !queueMsg.isEmpty() ? (remove ? queueMsg.remove(0) : queueMsg.firstElement()) : null;
	}

	public void dequeueAllMessages() {
		queueMsg.clear();
	}

	/**
	 * With no connection mode it returns ERROR_CODE_CONNECTION without touching the streams.
	 */
	private synchronized int trySend(StringProtocolBundle msg) {
		if (connectorMode != MODE_NO_CONNECTION) {
			int socketReconnectAttempts = 0;
			while (socketReconnectAttempts < SOCKET_MAX_ATTEMPTS) {
				try {
					String message = sessionValidation(msg);
					if (message == null) {
						return ERROR_CODE_SESSION;
					}
					// the session id is not written to the log
					MyLog.printLog(this, "trySend() message = [" + msg.getMessage() + "]");

					// The trailing zero byte is the frame delimiter tryRead splits on; sendTraffic
					// counts it too.
					byte[] data = (message + "\0").getBytes("utf-8");
					sendTraffic += data.length;
					dos.write(data);
					dos.flush();
					msg.updateSendRetries();

					return 0;
				} catch (SocketException se) {
					MyLog.printException(this, se, "Problem with trySend");
					break;
				} catch (Exception e) {
					MyLog.printException(this, e, "trySend()");
					socketReconnectAttempts++;
				}
			}
		}
		MyLog.printLog(this, "trySend() Problem with trySend!!!!");
		return ERROR_CODE_CONNECTION;
	}

	/**
	 * Blocks on the socket; returns true once a batch of whole messages is delivered, false on end
	 * of stream or error.
	 */
	private boolean tryRead() {
		try {

			int b;
			String text = null;
			while ((b = dis.read(buffer)) > 0) {

				int lastIndex = -1;
				// Scans backwards for the last zero byte: for the chunk "a\0b\0c", lastIndex is 3,
				// so "a\0b" is parsed and "c" is kept for the next read.
				for (int i = b - 1; i > -1; i--) {
					if (buffer[i] == 0) {
						lastIndex = i;
						break;
					}
				}
				if (lastIndex != -1) {
					readBuffer.write(buffer, 0, lastIndex);
					// Counts the earlier partial bytes plus this chunk up to the last delimiter,
					// not the delimiter itself.
					recieveTraffic += readBuffer.size();
					text = new String(readBuffer.toByteArray(), "utf-8");
					readBuffer.reset();

					//The next part of message
					readBuffer.write(buffer, lastIndex + 1, b - (lastIndex + 1));

					// split drops trailing empty strings and the check below skips blank ones, so
					// back-to-back zero bytes yield no empty messages.
					String messages[] = text.split("\0");
					for (String msg : messages) {
						if (msg != null && msg.trim().length() > 0) {
							try {
								MyLog.printLog(this, "******Read message******* [" + msg + "]");

								StringProtocolBundle spb = new StringProtocolBundle(0);
								spb.setMessage(msg);
								respMsg.add(spb);

							} catch (Exception e) {
								MyLog.printException(this, e,
										"Problem with StringTable parse: text messages = [" + msg + "]");
							}

						}
					}
					// All messages completed by this chunk reach the listener in one array.
					if (iResponseListener != null) {
							iResponseListener.stringProtocolResponse(respMsg
									.toArray(new StringProtocolBundle[respMsg.size()]));
							respMsg.clear();
					}
					return true;
				} else {
					readBuffer.write(buffer, 0, b);
				}
			}
			

			MyLog.printLog(this, "out while read b=" + b);
			// A return of -1 means the server closed the stream; it is reported only if the
			// connector still thinks it is connected.
			if (b < 0) {
				if (connectorMode != MODE_NO_CONNECTION) {
					postConnectionProblem(new Exception("EOF has reached"), ERROR_CODE_SERVER_DISCONNECT);
				}
				
			}

		} catch (Exception e) {
			MyLog.printException(this, e, "tryRead() dis =" + dis + "  readBuffer=" + readBuffer);
			postConnectionProblem(e, ERROR_CODE_CONNECTION);

		}
		return false;

	}

	
	/**
	 * For a bundle that requires a session, "X" with sessionId "abc" becomes "X|SessionId=abc";
	 * other bundles are sent unchanged.
	 */
	private String sessionValidation(StringProtocolBundle msg) {
		if (msg.isMustSession() && sessionId == null) {
			return null;
		}
		else {
			return (msg.isMustSession() ? msg.getMessage().concat("|SessionId=" + sessionId) : msg.getMessage());
		}
	}

	/**
	 * Ignored once the mode is MODE_NO_CONNECTION, so one failure is reported once even if both
	 * threads hit it. A session error only clears the mode and keeps the socket; any other code
	 * closes it. The listener is told after the state change.
	 */
	private void postConnectionProblem(final Exception e, final int errorConnection) {

		if (connectorMode != MODE_NO_CONNECTION) {

			MyLog.printException(this, e, "postConnectionProblem.  errorConnection = " + errorConnection);

			if (errorConnection != ERROR_CODE_SESSION) {
				closeConnection();
			}
			else {
				setConnectorMode(MODE_NO_CONNECTION);
			}
			if (iResponseListener != null) {
					iResponseListener.connectionProblem(e, errorConnection);
			}
		}
	}

	private void postSendDataOk(final StringProtocolBundle msg) {
		if (iResponseListener != null) {

				msg.setType(1);
				// Turns the stored send time into elapsed milliseconds since that stamp.
				msg.setSendTime(System.currentTimeMillis() - msg.getSendTime());
				iResponseListener.stringProtocolResponse(new StringProtocolBundle[] { msg });

		}
	}

	public static void resetTrafficCounters() {
		recieveTraffic = 0;
		sendTraffic = 0;
	}

	public static String getTrafficCounters() {
		// The division by 1024 is integer division done before the cast, so 1500 bytes shows as
		// 1.0.
		return "recieveTraffic = " + (float) (recieveTraffic / 1024) + " sendTraffic = " + (float) (sendTraffic / 1024)
				+ " total = " + (float) ((sendTraffic + recieveTraffic) / 1024);
	}

	private class Sender extends Thread {

		private boolean isRun;
		private Object syncObj;

		public Sender() {
			super("Sender");
			setDaemon(true);
			syncObj = new Object();

		}

		public synchronized void start() {
			isRun = true;
			super.start();
		}

		public void dispose() {
			isRun = false;
			wakeUp();
		}

		public void wakeUp() {
			synchronized (syncObj) {
				syncObj.notifyAll();
			}
		}

		/**
		 * Sends at most one message per pass, then sleeps 50 ms if more remain or waits to be
		 * woken if the queue is empty.
		 */
		public void run() {
			MyLog.printLog(this, "run() Start sender run!!");
			while (isRun) {

				if (connectorMode == MODE_QUEUE && socketConn != null) {
					StringProtocolBundle msg;
					while ((msg = dequeueFirst(false)) != null) {
						int code = trySend(msg);
						switch (code) {
						case ERROR_CODE_CONNECTION:
						case ERROR_CODE_SESSION:
							MyLog.printLog(this,
									"Problem at Sender when trying to send " + msg.getMessageType() + " with code = " + code);
							Exception e = new Exception("Problem at Sender when trying to send "
									+ msg.getMessageType() + " with code = " + code);
							// postConnectionProblem clears the mode, so the next pass waits
							// instead of retrying the message left at the head.
							postConnectionProblem(e, code);
							break;

						default:
							dequeueFirst(true);
							break;
						}
						// Leaves the inner loop after one attempt, so the 50 ms pacing below
						// applies between messages.
						break;
					}
					if (queueMsg.isEmpty()) {
						// nothing more to send
						// set thread to sleep
						synchronized (syncObj) {
							try {
								// checked again under the lock, so a wake-up after the check above is not lost
								if (isRun && queueMsg.isEmpty()) {
									syncObj.wait();
								}
							} catch (InterruptedException e) {
								MyLog.printException(this, e);
							}
						}
					} else {
						// send next message after 50 msecs
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							MyLog.printException(this, e);
						}
					}
				} else {
					synchronized (syncObj) {
						try {
							// checked again under the lock, so a mode change after the check above is not lost
							if (isRun && (connectorMode != MODE_QUEUE || socketConn == null)) {
								syncObj.wait();
							}
						} catch (InterruptedException e) {
							MyLog.printException(this, e);
						}
					}
				}
			}
			MyLog.printLog(this, "run() end run!!");
		}
	}

	private class Receiver extends Thread {

		private boolean isRun;
		private Object syncObj;

		public Receiver() {
			super("Receiver");
			setDaemon(true);
			syncObj = new Object();

		}

		public synchronized void start() {
			isRun = true;
			super.start();
		}

		public void dispose() {
			isRun = false;
			wakeUp();
		}

		public void wakeUp() {
			synchronized (syncObj) {
				syncObj.notifyAll();
			}
		}

		/**
		 * Between reads it pauses 50 ms; tryRead itself blocks until data, end of stream or an
		 * error arrives.
		 */
		public void run() {
			MyLog.printLog(this, "run() Start receiver run!!");
			while (isRun) {

				if (connectorMode != MODE_NO_CONNECTION && socketConn != null) {
					tryRead();
					try {
						Thread.sleep(50);
					} catch (Exception e) {
						MyLog.printException(this, e);
					}
				} else {
					synchronized (syncObj) {
						try {
							// checked again under the lock, so a mode change after the check above is not lost
							if (isRun && (connectorMode == MODE_NO_CONNECTION || socketConn == null)) {
								syncObj.wait();
							}
						} catch (InterruptedException e) {
							MyLog.printException(this, e);
						}
					}
				}
			}
			MyLog.printLog(this, "run() end run!!");
		}
	}
}
