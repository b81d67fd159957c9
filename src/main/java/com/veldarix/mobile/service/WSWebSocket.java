/*
 * Keeps one lazily created instant-messaging WebSocket connection for the app and tracks its state
 * in flags that other components read and set. connect picks the server URL from the non-WS
 * authentication map or a stored preference, falling back to a default, replaces any existing
 * client, and installs callbacks that update those flags. When the socket opens it authenticates
 * through IMConnector and starts a 5-second timer that sends a keep-alive message and reconnects
 * if no pong or received message has refreshed the last-response time for 20 seconds. Received
 * text is logged with chat bodies masked, then handed to a single-thread executor so messages are
 * processed in arrival order. close stops the timer, drops the client and marks shutdown.
 */
package com.veldarix.mobile.service;

import android.os.Handler;

import com.veldarix.mobile.ace.ACEHandler;
import com.veldarix.mobile.communication.IMConnector;
import com.veldarix.mobile.conf.WorldsmartProperties;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.MediaUploadHandler;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.helper.ulm.ULMHandler;
import com.veldarix.mobile.socket.SoftPhoneSocket;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;

import java.net.URI;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tech.gusavila92.websocketclient.WebSocketClient;

public class WSWebSocket {
	String TAG=WSWebSocket.class.getCanonicalName();
	private WebSocketClient webSocketClient = null;
	/**
	 * Set true in onOpen and cleared by onException, onCloseReceived, close() and the start of
	 * each connect; isConnected also requires a client object.
	 */
	private boolean isIMSocketConnected = false;
	private Timer pingTimer = null;
	private boolean sqliteLoadingStatus = false;
	/**
	 * Set by close and shutDown, cleared at the start of each connect, and reported by
	 * isWebSocketDisConnected.
	 */
	private boolean bShutDown = false;
	int iNoofReconnectTries = 0;
	/**
	 * destroy clears this reference, so the next getInstance builds a fresh object with every flag
	 * at its default.
	 */
	static WSWebSocket wsWebSocketObj;
	/**
	 * Seconds since the epoch of the last open, pong or received message; zero means no reference
	 * yet, so both timeout checks skip it.
	 */
	private long lastPingResponseTime=0;
	private boolean bLoaded = false;
	private boolean bIsGotFirstStatusMessage = false;
	private boolean bIsFirstMessageSend = false;
	public HashMap<String, String> nonWSUserAuthenticationMessage = null;
	/**
	 * One static worker thread processes received messages one at a time, in the order they were
	 * submitted, away from the socket callback thread.
	 */
	static final ExecutorService syncExecutor = Executors.newSingleThreadExecutor();

	public boolean IsFirstMessageSend() {
		return bIsFirstMessageSend;
	}

	public void setFirstMessageSendStatus(boolean bIsFirstMessageSend) {
		this.bIsFirstMessageSend = bIsFirstMessageSend;
	}

	public boolean isGotFirstStatusMessage() {
		return bIsGotFirstStatusMessage;
	}

	public void setFirstStatusMessageStatus(boolean bIsGotFirstStatusMessage) {
		this.bIsGotFirstStatusMessage = bIsGotFirstStatusMessage;
	}

	public boolean isLoaded() {
		return bLoaded;
	}

	public void setLoadedStatus(boolean bLoaded) {
		this.bLoaded = bLoaded;
	}

	public void setNonWSUserAuthenticationMessage(HashMap<String, String> nonWSUserAuthenticationMessage) {
		this.nonWSUserAuthenticationMessage = nonWSUserAuthenticationMessage;
	}

	public HashMap<String, String> getNonWSUserAuthenticationMessage(){
		return nonWSUserAuthenticationMessage;
	}

	public boolean isSqliteLoading() {
		return sqliteLoadingStatus;
	}
	
	public void setSqliteLoadingStatus(boolean sqliteLoadingStatus) {
		this.sqliteLoadingStatus = sqliteLoadingStatus;
	}

	public static WSWebSocket getInstance(){
		if (wsWebSocketObj == null) {
			wsWebSocketObj = new WSWebSocket();
		}
		return wsWebSocketObj;
	}
	
	public void destroy(){
		wsWebSocketObj = null;
	}

	public boolean isConnected() {
		return webSocketClient != null && isIMSocketConnected;
	}

	public boolean isWebSocketClient() {
		return webSocketClient != null;
	}

	public boolean isWebSocketDisConnected(){
		return bShutDown;
	}
	
	public void setLastPingResponseTime(long lastPingResponseTime) {
		this.lastPingResponseTime = lastPingResponseTime;
	}

	public long getLastPingResponseTime() {
		return lastPingResponseTime;
	}
	
	/**
	 * Synchronized on the same monitor that onCloseReceived locks, so a close callback cannot
	 * clear the field while connect is replacing the client.
	 */
	public synchronized void connect() {
		try{
			WSLog.writeInfoLog(TAG, "[connect] Inside ::::: ");

			if(!APPMediator.getInstance().isNetworkAvailable()){
				WSLog.writeInfoLog(TAG, "[connect] NO INTERNET CONNECTION :: ");
				return;
			}

			// A live socket is left alone only while uploads are active; with no uploads, a
			// connected socket falls through and is replaced below.
			if (webSocketClient != null && isIMSocketConnected && MediaUploadHandler.getInstance().getActiveUploadMediaList().size() > 0) {
				WSLog.writeInfoLog(TAG, "[connect] SOCKET ALREADY CONNECTED, NO NEED TO CONNECT WHILE FILE UPLOADING TO SERVER :: ");
				return;
			}

			String strWebSocketURL = "";
			// Non-WS users never rebuild a connected socket, and their URL comes from the
			// "imserverdomain" entry of the authentication map.
			if (APPMediator.getInstance().isNonWsUser()) {
				if(webSocketClient != null && isIMSocketConnected) {
					WSLog.writeErrLog(TAG,"[connect] ALREADY SOCKET CONNECTED -- ");
					return;
				}
				WSLog.writeErrLog(TAG, "[connect] For Non-WS User for Connect Reconnect to IM Server");
				ConnectMeHandler.getInstance().setNonWsUserConnectingFlag(true);
				HashMap<String, String> nonWSAuthMessage = WSWebSocket.getInstance().getNonWSUserAuthenticationMessage();
				if (nonWSAuthMessage != null) {
					strWebSocketURL = nonWSAuthMessage.get("imserverdomain");
				}
				WSLog.writeInfoLog(TAG, "[connect] Non-WS Connecting to URL :: " + strWebSocketURL);
				if (strWebSocketURL != null && strWebSocketURL.contains("#")) {
					strWebSocketURL = strWebSocketURL.split("#")[0];
				}
				if (strWebSocketURL == null || strWebSocketURL.isEmpty()) {
					strWebSocketURL = WorldsmartProperties.DEFAULT_IM_IP;
					WSLog.writeInfoLog(TAG, "[connect] Connecting to Default URL :: " + strWebSocketURL);
				}
			} else {
				strWebSocketURL = WSSharePreferences.getInstance().getParam("allinonedetails.settings.mobilesettings.generalsettings.settings.imserverips");
				if (strWebSocketURL == null || strWebSocketURL.isEmpty()) {
					WSLog.writeInfoLog(TAG, "[connect] EMPTY strWebSocketURL :: " + strWebSocketURL);
					strWebSocketURL = WorldsmartProperties.DEFAULT_IM_IP;
				}
				WSLog.writeInfoLog(TAG, "[connect] Connecting to URL :: " + strWebSocketURL);
			}

			// The old client is closed and dropped first, so onCloseReceived can tell a close from
			// that client apart from the current one.
			if(webSocketClient != null) {
				WSLog.writeInfoLog(TAG,"[connect] SOMETHING WENT WRONG, WEB SOCKET IS ALREADY AVAILABLE, SO NEED CLOSE THE SOCKET AND CREATE NEW :: ");
				webSocketClient.close();
				webSocketClient = null;
			}

			// Resets the session flags so nothing from the previous connection carries over;
			// onOpen sets loaded again.
			bShutDown = false;
			setLoadedStatus(false);
			setFirstStatusMessageStatus(false);
			setFirstMessageSendStatus(false);
			isIMSocketConnected = false;

			URI uri = new URI(strWebSocketURL);
			webSocketClient = new WebSocketClient(uri) {
				@Override
				public void onOpen() {
					// Ignores an open that arrives after close() has already cleared the field.
					if(webSocketClient == null) {
						return;
					}

					ConnectMeHandler.getInstance().clearStuckConnectCals();
					ACEHandler.getInstance().clearACEAndParkCallListWhenSocketOpen();

					WSLog.writeInfoLog(TAG, "[connect] IM SOCKET OPENED :: ");
					if (SoftPhoneSocket.getSoftPhoneSocketInstance().isSoftPhoneSocketConnected()) {
						APPMediator.getInstance().setServiceStartedOnPush(false);
					}
					// The connected flag is set before authentication so that sends made through
					// send() pass the isConnected check. The response time is refreshed so that a
					// stale value from an earlier session cannot trigger a timeout on the first
					// timer tick.
					isIMSocketConnected = true;
					setFirstStatusMessageStatus(false);
					IMConnector.getInstance().userAuthentication();
					startPingTimer();
					setLastPingResponseTime(System.currentTimeMillis() / 1000);
					setLoadedStatus(true);
				}

				@Override
				public void onTextReceived(String message) {
					onRecvMessage(message);
					// The shutdown flag is checked after every received message, and the close
					// protocol is sent each time it is set.
					if (UCCHelper.getInstance().isShutdownSet()) {
						IMConnector.getInstance().sendChatConnCloseProtocol();
					}
				}

				@Override
				public void onPingReceived(byte[] data) {
				}

				@Override
				public void onPongReceived(byte[] data) {
					setLastPingResponseTime(System.currentTimeMillis() / 1000);
				}

				@Override
				public void onException(Exception e) {
					WSLog.writeErrLog(TAG, "[connect] GOT EXCEPTION ON CONNECTION :: " + e.getMessage());
					// Unlike a close, an exception keeps the client reference, so
					// connectSocketWithDelay will not reconnect while it remains.
					isIMSocketConnected = false;
					setNetworkStatusToActionBar();
				}

				@Override
				public void onCloseReceived() {
					WSLog.writeErrLog(TAG, "[connect] GOT CLOSE ON CONNECTION :: ");
					// A close from a client that has since been replaced returns here without
					// touching the newer client; a close from the current client, or when the
					// field is null, clears the state.
					synchronized (WSWebSocket.this) {
						if (webSocketClient != null && webSocketClient != this) {
							return;
						}
						isIMSocketConnected = false;
						webSocketClient = null;
					}
					setLoadedStatus(false);
					setFirstStatusMessageStatus(false);
					setNetworkStatusToActionBar();
					// Replaces the presence map with an empty one so buddy statuses from the
					// closed session are not kept.
					ULMHandler.getInstance().presenceStatusMap = new HashMap<>();
				}

				@Override
				public void onBinaryReceived(byte[] data) {

				}

			};
			// Times are in milliseconds: a 10-second connect timeout, a 60-second read timeout,
			// and automatic library reconnection 5000 ms after a failure.
			webSocketClient.setConnectTimeout(10000);
			webSocketClient.setReadTimeout(60000);
			webSocketClient.enableAutomaticReconnection(5000);
			webSocketClient.connect();
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "[connect] Exception "+e);
		}
	}

	/**
	 * Stopping first ensures only one timer runs; the first tick fires after 5 s and then every 5
	 * s, on the Timer's own thread.
	 */
	private void startPingTimer(){
		try{
			stopPinging();
			pingTimer = new Timer();
			pingTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					checkPingStatus();
				}
			}, 5000, 5000);
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in startPingTimer :: "+e);
		}
	}

	/**
	 * Timeout example: a last response at 1000 s and a check at 1020 s gives 20 >= 20, so it
	 * reconnects; a check at 1019 s does not.
	 */
	public void checkServiceStatus(){
		try{
			WSLog.writeInfoLog(TAG, "[checkServiceStatus] -------------------  :: ");
			if(!isIMSocketConnected){
				WSLog.writeInfoLog(TAG, "[checkServiceStatus] SOMETHING WENT WRONG, CONNECTING TO SOCKET :: ");
				// A disconnected flag leads only to a delayed attempt, which connects only if no
				// client object exists by then.
				connectSocketWithDelay();
				return;
			}

			WSLog.writeInfoLog(TAG, "[checkServiceStatus] CHECKING PING STATUS :: ");
			if(getLastPingResponseTime() != 0){
				long currentServerTime = System.currentTimeMillis()/1000;
				if (currentServerTime - getLastPingResponseTime() >= 20){
					WSLog.writeErrLog(TAG, "[checkServiceStatus] Ping timeout Happened Last Ping time :"+getLastPingResponseTime()+" , Current time "+currentServerTime);
					stopPinging();
					connect();
				}
			}
		}catch(Exception ex){
			WSLog.writeErrLog(TAG, "[checkServiceStatus] Exception : "+ex);
		}
	}

	public void connectSocketWithDelay(){
		try{
			// The no-argument Handler binds to the calling thread's Looper. On a thread without
			// one, construction throws and the exception is only logged.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(webSocketClient == null)
						connect();
				}
			}, 500);
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "[connectSocketWithDelay] Exception :: "+e.getMessage());
		}
	}

	/**
	 * Runs on every timer tick. After a timeout the timer is cancelled, and only a later onOpen
	 * starts it again; if connect returns early, pinging stays off.
	 */
	public void checkPingStatus(){
		try{
			if(getLastPingResponseTime() != 0){
				long currentServerTime = System.currentTimeMillis()/1000;
				if (currentServerTime - getLastPingResponseTime() >= 20){
					WSLog.writeErrLog(TAG, "Ping timeout Happened Last Ping time :"+getLastPingResponseTime()+" , Current time "+currentServerTime);
					stopPinging();
					connect();
				}
			}
			// The keep-alive is sent on every tick, even right after a reconnect attempt, and only
			// reaches the server while isConnected is true.
			pingResponseToIMServer();
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in checkPingStatus :: "+e);
		}
	}
	
	public void stopPinging(){
		try{
			if(pingTimer != null) {
				pingTimer.cancel();
				pingTimer = null;
			}
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in stopPinging :: "+e);
		}
	}
	
	public void pingResponseToIMServer(){
		try{
			// printSendMessage suppresses this "764" message unless the debug level is above 3.
			String pingMessage = "<Message id=\"764\"/>";
			printSendMessage(pingMessage);
			if(isConnected())
				webSocketClient.send(pingMessage);
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in pingIMServer :: "+e);
		}
	}
	
	/**
	 * Called for every received message, so any incoming traffic counts as liveness, not just
	 * pongs.
	 */
	public void updateServerPingTime(){
		try{
			setLastPingResponseTime(System.currentTimeMillis()/1000);
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in updateServerPingTime :: "+e);
		}
	}

	/**
	 * The Thread is never started; runOnUiThread runs its run method on the UI thread to show the
	 * connecting status.
	 */
	public void setNetworkStatusToActionBar() {
		try {
			Thread connecting = new Thread() {
				public void run() {
					if(APPMediator.getInstance().getHomeActivityContext() != null && APPMediator.getInstance().getHomeActivityContext().tvBuddyStatusMsgArea != null && APPMediator.getInstance().getHomeActivityContext().imBuddyStatusIcon != null) {
						APPMediator.getInstance().getHomeActivityContext().tvBuddyStatusMsgArea.setText(R.string.connecting);
						APPMediator.getInstance().getHomeActivityContext().imBuddyStatusIcon.setBackgroundResource(R.drawable.ab_status_connecting);
					}
				}
			};
			if(APPMediator.getInstance().getHomeActivityContext() != null)
				APPMediator.getInstance().getHomeActivityContext().runOnUiThread(connecting);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in setNetworkStatusToActionBar :: "+e);
		}
	}

	/**
	 * When not connected, the message is logged but dropped; nothing is queued for later.
	 */
	public void send(String message) {
		try{
			printSendMessage(message);
			if(isConnected())
				webSocketClient.send(message);
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "[send] Exception "+e);
		}
	}

	private void onRecvMessage(final String message) {
		try{
			printRecvMessage(message);
			// The response time is updated on the callback thread before processing is queued, so
			// a slow backlog in the executor does not count as a timeout.
			updateServerPingTime();
			syncExecutor.submit(() -> {
                IMConnector.getInstance().processReceivedData(message);
            });
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in onRecvMessage :: "+e);
		}
	}

	public void printSendMessage(String message) {
		boolean printToConsole = false;
		// Messages containing "774" or id "4000" are hidden, and "764" is hidden unless id "753"
		// is also present. A debug level above 3 logs everything.
		if (!message.contains("\"774\"") && !message.contains("id=\"4000\"") && (message.contains("id=\"753\"") || !message.contains("\"764\""))) {
			printToConsole = true;
		}
		// Mask chat message bodies before logging
		if (message.contains("\"504\"")) {
			// The greedy .* masks from the first marker to the last closing one, e.g.
			// {"msg":"hi","x":"y"} becomes {"msg":"******"}.
			message = message.replaceAll("(?<=<msg>).*(?=<\\/msg>)", "******").replaceAll("(?<=\"msg\":\").*(?=\")", "******");
		}
		if (printToConsole || WSLog.DEBUG_LEVEL > 3) {
			WSLog.writeInfoLog(TAG, "[Send] " + message);
		}
	}

	public void printRecvMessage(String message) {
		boolean printToConsole = false;
		// The receive filter also keeps id "408" and, unlike send, does not hide id "4000"; bodies
		// of both "504" and "507" messages are masked.
		if (!message.contains("\"774\"") && (message.contains("id=\"753\"") || message.contains("id=\"408\"") || !message.contains("\"764\""))) {
			printToConsole = true;
		}
		if (message.contains("\"504\"") || message.contains("\"507\"")) {
			message = message.replaceAll("(?<=<msg>).*(?=<\\/msg>)", "******").replaceAll("(?<=\"msg\":\").*(?=\")", "******");
		}
		if (printToConsole || WSLog.DEBUG_LEVEL > 3) {
			WSLog.writeInfoLog(TAG, "[Recv] " + message);
		}
	}

	/**
	 * The timer is stopped first so a tick cannot reconnect midway. Loaded and first-status flags
	 * are left as they are, unlike in onCloseReceived.
	 */
	public void close() {
		try {
			stopPinging();
			if(webSocketClient != null)
				webSocketClient.close();
			bShutDown = true;
			isIMSocketConnected = false;
			webSocketClient = null;
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[close] Exception " + e);
		}
	}

	/**
	 * Only marks shutdown; the socket and ping timer keep running.
	 */
	public void shutDown() {
		try {
			bShutDown = true;
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[close] Exception " + e);
		}
	}

	/**
	 * Calls connect only when isConnected is false; connect still applies its own network and
	 * non-WS checks.
	 */
	public void connectCMNonWsUser() {
		try {
			if(!isConnected()) {
				connect();
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[connectCMNonWsUser] Exception " + e);
		}
	}
}
