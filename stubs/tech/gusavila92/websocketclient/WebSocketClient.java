/*
 * Stand-in for tech.gusavila92.websocketclient.WebSocketClient (library
 * java-android-websocket-client by gusavila92). That library is not served from Maven
 * Central, so this file gives the members the app calls (WSWebSocket, SoftPhoneSocket) and
 * hands the real work on to the served client org.java-websocket:Java-WebSocket.
 *
 * Behaviour kept from the original library: connect() returns at once and the connection is
 * made on a background thread; the callbacks run on that thread; a failure (connect error,
 * read timeout, dropped connection) is reported through onException and, when automatic
 * reconnection is enabled, a new connection is tried after the wait time; a close frame sent
 * by the server is reported through onCloseReceived; close() ends the connection and stops
 * any reconnection without a callback.
 */
package tech.gusavila92.websocketclient;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshake;

public abstract class WebSocketClient {

	private final URI uri;
	private final Object lock = new Object();

	private int connectTimeout = 0;
	private int readTimeout = 0;
	private boolean automaticReconnection = false;
	private long waitTimeBeforeReconnection = 0;

	/** True from connect() until close(). */
	private boolean running = false;
	private Connection connection = null;
	private Timer reconnectTimer = null;

	public WebSocketClient(URI uri) {
		this.uri = uri;
	}

	public abstract void onOpen();

	public abstract void onTextReceived(String message);

	public abstract void onBinaryReceived(byte[] data);

	public abstract void onPingReceived(byte[] data);

	public abstract void onPongReceived(byte[] data);

	public abstract void onException(Exception e);

	public abstract void onCloseReceived();

	/** Milliseconds allowed for the TCP connect; 0 means no limit. */
	public void setConnectTimeout(int connectTimeout) {
		synchronized (lock) {
			this.connectTimeout = connectTimeout;
		}
	}

	/** Milliseconds a read may block before the connection counts as failed; 0 means no limit. */
	public void setReadTimeout(int readTimeout) {
		synchronized (lock) {
			this.readTimeout = readTimeout;
		}
	}

	/** After a failure, a new connection is tried after waitTimeBeforeReconnection ms. */
	public void enableAutomaticReconnection(long waitTimeBeforeReconnection) {
		synchronized (lock) {
			this.automaticReconnection = true;
			this.waitTimeBeforeReconnection = waitTimeBeforeReconnection;
		}
	}

	public void connect() {
		synchronized (lock) {
			if (running) {
				throw new IllegalStateException("WebSocketClient is already connecting or connected");
			}
			running = true;
			openConnection();
		}
	}

	public void send(String message) {
		currentConnection().send(message);
	}

	public void send(byte[] data) {
		currentConnection().send(data);
	}

	public void close() {
		Connection old;
		synchronized (lock) {
			running = false;
			cancelReconnect();
			old = connection;
			connection = null;
		}
		if (old != null) {
			old.shutdown();
		}
	}

	private Connection currentConnection() {
		synchronized (lock) {
			if (connection == null || !connection.isOpen()) {
				throw new IllegalStateException("WebSocket is not connected");
			}
			return connection;
		}
	}

	/** Called with lock held. */
	private void openConnection() {
		connection = new Connection(uri, connectTimeout);
		connection.setConnectionLostTimeout(0); // the original library sends no pings of its own
		connection.setDaemon(true);
		connection.connect();
	}

	/** Called with lock held. */
	private void cancelReconnect() {
		if (reconnectTimer != null) {
			reconnectTimer.cancel();
			reconnectTimer = null;
		}
	}

	/** Called when the connection c failed; reports it and plans the reconnection. */
	private void connectionFailed(Connection c, Exception e) {
		synchronized (lock) {
			if (!running || connection != c) {
				return;
			}
			connection = null;
		}
		onException(e);
		synchronized (lock) {
			if (!running || !automaticReconnection || connection != null) {
				return;
			}
			cancelReconnect();
			reconnectTimer = new Timer("WebSocketClient-reconnect", true);
			reconnectTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized (lock) {
						reconnectTimer = null;
						if (running && connection == null) {
							openConnection();
						}
					}
				}
			}, Math.max(0, waitTimeBeforeReconnection));
		}
	}

	/** Called when the server closed the connection c with a close frame. */
	private void closeReceived(Connection c) {
		synchronized (lock) {
			if (!running || connection != c) {
				return;
			}
			running = false;
			connection = null;
		}
		onCloseReceived();
	}

	private boolean isCurrent(Connection c) {
		synchronized (lock) {
			return running && connection == c;
		}
	}

	private static byte[] toBytes(ByteBuffer buffer) {
		ByteBuffer copy = buffer.duplicate();
		byte[] data = new byte[copy.remaining()];
		copy.get(data);
		return data;
	}

	/** One connection attempt of the served client. */
	private class Connection extends org.java_websocket.client.WebSocketClient {

		private Exception lastError = null;
		private volatile boolean shutDown = false;

		Connection(URI uri, int connectTimeout) {
			super(uri, new org.java_websocket.drafts.Draft_6455(), null, connectTimeout);
		}

		void shutdown() {
			shutDown = true;
			close();
		}

		@Override
		public void onWebsocketHandshakeSentAsClient(WebSocket conn, ClientHandshake request) {
			int timeout;
			synchronized (lock) {
				timeout = readTimeout;
			}
			Socket socket = getSocket();
			if (socket != null && timeout > 0) {
				try {
					socket.setSoTimeout(timeout);
				} catch (IOException e) {
					lastError = e;
				}
			}
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			if (shutDown || !isCurrent(this)) {
				close();
				return;
			}
			WebSocketClient.this.onOpen();
		}

		@Override
		public void onMessage(String message) {
			if (isCurrent(this)) {
				onTextReceived(message);
			}
		}

		@Override
		public void onMessage(ByteBuffer bytes) {
			if (isCurrent(this)) {
				onBinaryReceived(toBytes(bytes));
			}
		}

		@Override
		public void onWebsocketPing(WebSocket conn, Framedata f) {
			super.onWebsocketPing(conn, f);
			if (isCurrent(this)) {
				onPingReceived(toBytes(f.getPayloadData()));
			}
		}

		@Override
		public void onWebsocketPong(WebSocket conn, Framedata f) {
			if (isCurrent(this)) {
				onPongReceived(toBytes(f.getPayloadData()));
			}
		}

		@Override
		public void onError(Exception ex) {
			lastError = ex;
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			if (shutDown) {
				return;
			}
			boolean failed = code == CloseFrame.NEVER_CONNECTED || code == CloseFrame.ABNORMAL_CLOSE
					|| code == CloseFrame.TLS_ERROR || code < 0 || !remote;
			if (failed) {
				Exception e = lastError != null ? lastError
						: new IOException("WebSocket connection lost (" + code + (reason != null && !reason.isEmpty() ? ": " + reason : "") + ")");
				connectionFailed(this, e);
			} else {
				closeReceived(this);
			}
		}
	}
}
