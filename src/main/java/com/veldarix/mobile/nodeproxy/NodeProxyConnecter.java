package com.veldarix.mobile.nodeproxy;

import com.veldarix.mobile.conf.WorldsmartProperties;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.util.WSLog;

import java.net.URI;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tech.gusavila92.websocketclient.WebSocketClient;

/**
 * Singleton that owns the WebSocket to the ConnectMe node proxy. It opens the socket, asks
 * NodeProxyHandler to send the connect request once the socket is open, and hands every JSON
 * frame the server sends to NodeProxyHandler. The URL handed in by the meeting (setNodeProxyUrl)
 * wins; without one the node proxy address from the settings is used, and then the default node
 * address.
 */
public class NodeProxyConnecter {
	private static final String TAG = NodeProxyConnecter.class.getName();
	private static NodeProxyConnecter _instance = null;
	/**
	 * A single thread keeps frames handled in arrival order and off the socket thread.
	 */
	private static final ExecutorService receiveExecutor = Executors.newSingleThreadExecutor();

	private WebSocketClient webSocketClient = null;
	/**
	 * True from connect() until the socket is closed, also while the socket is still opening.
	 */
	private boolean isStarted = false;
	private boolean isSocketOpened = false;
	private String strNodeProxyUrl = null;

	public static NodeProxyConnecter getInstance() {
		if (_instance == null) {
			_instance = new NodeProxyConnecter();
		}
		return _instance;
	}

	/**
	 * A null or empty URL drops the meeting's URL, so the next connect goes to the settings
	 * address.
	 */
	public void setNodeProxyUrl(String strNodeProxyUrl) {
		this.strNodeProxyUrl = strNodeProxyUrl;
	}

	public String getNodeProxyUrl() {
		if (strNodeProxyUrl != null && !strNodeProxyUrl.isEmpty()) {
			return strNodeProxyUrl;
		}
		String strWebSocketURL = WSSharePreferences.getInstance().getParam("allinonedetails.settings.mobilesettings.generalsettings.settings.nodeproxyip");
		if (strWebSocketURL == null || strWebSocketURL.isEmpty()) {
			strWebSocketURL = WorldsmartProperties.DEFAULT_NODE_IP;
		}
		return strWebSocketURL;
	}

	public boolean isStarted() {
		return isStarted;
	}

	public boolean isConnected() {
		return webSocketClient != null && isSocketOpened;
	}

	/**
	 * Synchronized so that two callers never build two sockets. An older socket is closed first.
	 */
	public synchronized void connect() {
		try {
			if (!APPMediator.getInstance().isNetworkAvailable()) {
				WSLog.writeInfoLog(TAG, "[connect] NO INTERNET CONNECTION :: ");
				return;
			}
			if (webSocketClient != null) {
				webSocketClient.close();
				webSocketClient = null;
			}
			String strWebSocketURL = getNodeProxyUrl();
			WSLog.writeInfoLog(TAG, "[connect] Connecting to Node Proxy URL :: " + strWebSocketURL);

			isSocketOpened = false;
			URI uri = new URI(strWebSocketURL);
			webSocketClient = new WebSocketClient(uri) {
				@Override
				public void onOpen() {
					if (webSocketClient == null) {
						return;
					}
					WSLog.writeInfoLog(TAG, "[connect] NODE PROXY SOCKET OPENED :: ");
					isSocketOpened = true;
					// The connect request goes out on every open, also after an automatic
					// reconnect. It then carries the ws id, so the server can resume the session.
					NodeProxyHandler.getInstance().createNodeSession(TimeZone.getDefault().getID());
				}

				@Override
				public void onTextReceived(String message) {
					WSLog.writeInfoLog(TAG, "[Recv] " + message);
					receiveExecutor.submit(() -> NodeProxyHandler.getInstance().onMessageReceived(message));
				}

				@Override
				public void onBinaryReceived(byte[] data) {
				}

				@Override
				public void onPingReceived(byte[] data) {
				}

				@Override
				public void onPongReceived(byte[] data) {
				}

				@Override
				public void onException(Exception e) {
					WSLog.writeErrLog(TAG, "[connect] GOT EXCEPTION ON NODE PROXY CONNECTION :: " + e.getMessage());
					// The library reconnects by itself; until the new connect response arrives no
					// request can be served.
					isSocketOpened = false;
					NodeProxyHandler.getInstance().isConnected = false;
				}

				@Override
				public void onCloseReceived() {
					WSLog.writeErrLog(TAG, "[connect] GOT CLOSE ON NODE PROXY CONNECTION :: ");
					isSocketOpened = false;
					isStarted = false;
					webSocketClient = null;
					NodeProxyHandler.getInstance().isConnected = false;
				}
			};
			isStarted = true;
			webSocketClient.setConnectTimeout(10000);
			webSocketClient.setReadTimeout(60000);
			webSocketClient.enableAutomaticReconnection(5000);
			webSocketClient.connect();
		} catch (Exception e) {
			isStarted = false;
			WSLog.writeErrLog(TAG, "[connect] Exception " + e);
		}
	}

	/**
	 * Frames sent while the socket is not open are dropped; each NodeProxyClient keeps its
	 * unacknowledged requests and sends them again after a reconnect.
	 */
	public void sendMessage(String message) {
		try {
			WSLog.writeInfoLog(TAG, "[Send] " + message);
			if (isConnected()) {
				webSocketClient.send(message);
			} else {
				WSLog.writeErrLog(TAG, "[sendMessage] Node proxy socket is not open, message not sent");
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[sendMessage] Exception " + e);
		}
	}

	public void closeNodeSocket() {
		try {
			if (webSocketClient != null) {
				webSocketClient.close();
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[closeNodeSocket] Exception " + e);
		}
		webSocketClient = null;
		isSocketOpened = false;
		isStarted = false;
	}
}
