/*
 * Keeps one shared WebSocket link to the softphone gateway and turns the gateway's XML replies
 * into call state changes on SoftPhone objects held by SoftPhoneHandler. connectSoftPhoneWebSocket
 * builds the client. Its onOpen sends the register message and starts a five-second ping timer. A
 * successful regstatus reply then marks the link registered, and only from then on do normal
 * messages and pings go out. Incoming text passes through validateTypeAndHandle, which routes on
 * the method attribute to handlers for registration, call status, SDP offers and answers, hold,
 * resume, conference and active-call lists. Liveness is judged from the last pong time in epoch
 * seconds: twenty seconds without one rebuilds the connection, either from the timer or from
 * checkSocketConnection.
 */
package com.veldarix.mobile.socket;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.veldarix.mobile.ace.ACEHandler;
import com.veldarix.mobile.ace.ACEView;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.notifications.PushNotifications;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.softphone.SoftPhone;
import com.veldarix.mobile.softphone.SoftPhoneGatewayProtocols;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.softphone.WSAudioHandler;
import com.veldarix.mobile.streamhelper.NativeCallHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSUtil;
import com.veldarix.mobile.util.XMLParser;
import com.veldarix.mobile.webrtc.WSMediaStreamHandler;
import com.veldarix.mobile.webrtc.WSPeerConnection;
import com.veldarix.mobile.webrtc.WSStream;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.webrtc.PeerConnection;

import tech.gusavila92.websocketclient.WebSocketClient;

public class SoftPhoneSocket {

	private  static final String TAG = SoftPhoneSocket.class.getName();
	/**
	 * Null whenever no connection object exists. It is set in connectSoftPhoneWebSocket and
	 * cleared by onCloseReceived, softPhoneWebSocketClose and connectSocketWithDelay.
	 */
	private WebSocketClient webSocketClient = null;
	/**
	 * Repeating timer created by startPingTimer, which cancels any earlier one first, so that path
	 * never leaves two ping timers running.
	 */
	private Timer webSocketPingTimer = null;



	/**
	 * These two fields are non-null together only while a delayed reconnect posted by
	 * checkSocketConnection is pending. checkSocketConnection reads that pair as "reconnect in
	 * progress" and posts no second one.
	 */
	private Handler socketCheckHandler;
	private Runnable runnable;

	
	/**
	 * Epoch seconds, not milliseconds, of the last pong or of the last register. The value 0 means
	 * never set, and both timeout checks skip it.
	 */
	private long lastPingResponseTime = 0;
	private void setLastPingResponseTime(long _lastPingResponseTime){
		lastPingResponseTime = _lastPingResponseTime;
	}
	private long getLastPingResponseTime(){
		return lastPingResponseTime;
	}
	
	
	/**
	 * Counts consecutive unauthorized regstatus replies and is reset on success. A new key is
	 * fetched only once the count already exceeds 2. Replies one to three raise it to 3, so the
	 * fourth reply and every later one triggers the fetch.
	 */
	private int nUnauthorizedRetryCount = 0;
	/**
	 * Set only by a successful regstatus. Every new connect, exception, close and non-success
	 * regstatus clears it, and while it is false only the register message can be sent.
	 */
	private boolean isSoftPhoneSocketRegistered = false;
	private static SoftPhoneSocket softPhoneSocket;
	/**
	 * connectSoftPhoneWebSocket and each socket opening clear this list. Delivering the list to
	 * SoftPhoneHandler does not.
	 */
	private ArrayList<String> retryActiveCallList = new ArrayList<>();

	
	/**
	 * Creates the instance on the first call and returns that same object until destroySockObject
	 * clears the reference.
	 */
	public static SoftPhoneSocket getSoftPhoneSocketInstance(){
		if(softPhoneSocket == null)
			softPhoneSocket = new SoftPhoneSocket();
		return softPhoneSocket;
	}
	
	public void destroySockObject(){
		// Only the static reference is dropped; an open socket, ping timer or pending handler on
		// the old object is not touched, and the next getter call builds an object with empty
		// state.
		softPhoneSocket = null;
	}
	
	
	public boolean isSoftPhoneSocketConnected(){
		// Connected here means three things: a client object exists, the gateway accepted
		// registration, and SoftPhoneHandler holds a non-empty session id. The socket's own open
		// state is not consulted.
		return (webSocketClient != null &&  isSoftPhoneSocketRegistered && SoftPhoneHandler.getInstance().strSessionid != null  
				&& !SoftPhoneHandler.getInstance().strSessionid.isEmpty() );
	}
	public WebSocketClient getWebSocketClient(){
		return webSocketClient;
	}
	
	/**
	 * Schedules checkWebSocketPingStatus on a java.util.Timer thread, first after 5 s and then
	 * every 5 s. It is started by registerToGateWay right after the register message is sent.
	 */
	private void startPingTimer() {
		try {
			stopWebSocketPingTimer();
			webSocketPingTimer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					checkWebSocketPingStatus();
				}
			};
			// With 5 s ticks and a 20 s timeout, about four ticks without a pong lead to a
			// reconnect.
			int PING_TIME = 5 * 1000;//send ping every 5Sec.
			webSocketPingTimer.schedule(task, PING_TIME, PING_TIME);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in startPingTimer :: " + e);
		}
	}

	/**
	 * Health check called from outside this code. It does nothing when SoftPhoneHandler reports
	 * SIP enabled. If the link is registered, it only applies the 20 s pong timeout. If not, and
	 * no reconnect is pending, it posts connectSocketWithDelay on the main looper after 4 s.
	 */
	public void checkSocketConnection(){
		try {
			WSLog.writeInfoLog(TAG, "[checkSocketConnection] -------------------  :: ");
			if (SoftPhoneHandler.getInstance().isPjsipEnabled()) {
				WSLog.writeErrLog(TAG, "[checkServiceStatus] =================  SIP ENABLED ================ ");
				return;
			}
			if(isSoftPhoneSocketConnected()){
				WSLog.writeInfoLog(TAG, "[checkSocketConnection] CHECKING PING STATUS :: ");
				//connection socket lost
				if (getLastPingResponseTime() != 0) {
					// Example: last pong at 1000 s and now at 1021 s gives a difference of 21,
					// which is at least 20, so the timer is stopped and the socket rebuilt.
					long now = System.currentTimeMillis() / 1000;
					if ((now - getLastPingResponseTime()) >= 20) {
						WSLog.writeErrLog(TAG, "[checkSocketConnection] Ping timeout Happened Last Ping time :" + getLastPingResponseTime() + " , Current time " + now);
						stopWebSocketPingTimer();
						connectSoftPhoneWebSocket();
					}
				}
				return;
			}else if(socketCheckHandler != null && runnable != null){
				WSLog.writeInfoLog(TAG, "[checkSocketConnection] Socket Connection is under process :: ");
				return;
			}

			/**
			 *  this code will execute when socket is not connected.
			 */
			socketCheckHandler = new Handler(Looper.getMainLooper());
			// After running, the runnable clears both fields itself so that the next check can
			// post again.
			runnable = () -> {
				connectSocketWithDelay();
				socketCheckHandler.removeCallbacks(runnable);
				socketCheckHandler = null;
				runnable = null;
			};
			socketCheckHandler.postDelayed(runnable, 4000);
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "[checkSocketConnection] Exception : "+ e);
		}
	}


	/**
	 * Runs on the Timer thread. Cancelling the timer from inside its own task lets this run finish
	 * but schedules no more ticks; a new timer starts only when registerToGateWay runs again on
	 * the next open. The ping below is still attempted afterward, but sendPingOnSoftPhoneSocket
	 * only sends while a client exists and registration is set.
	 */
	public void checkWebSocketPingStatus(){
		try {
			if (getLastPingResponseTime() != 0) {
				long now = System.currentTimeMillis() / 1000;
				if ((now - getLastPingResponseTime()) >= 20) {
					WSLog.writeErrLog(TAG, "[checkWebSocketPingStatus] Ping timeout Happened Last Ping time :" + getLastPingResponseTime() + " , Current time " + now);
					stopWebSocketPingTimer();
					connectSoftPhoneWebSocket();
				}
			}
			sendPingOnSoftPhoneSocket();
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in checkPingStatus :: " + e);
		}
	}


	public void stopWebSocketPingTimer() {
		try {
			// Once the field is null, repeated calls do nothing.
			if (webSocketPingTimer != null) {
				webSocketPingTimer.cancel();
				webSocketPingTimer = null;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[stopWebSocketPingTimer] Exception :: " + e.getMessage());
		}
	}
	
	
	/**
	 * Returns at once when already registered. Otherwise it closes and forgets any existing
	 * client, clears registration, and posts connectSoftPhoneWebSocket on the main looper 500 ms
	 * later.
	 */
	public void connectSocketWithDelay(){
		try{
			WSLog.writeInfoLog(TAG, "[connectSocketWithDelay] Inside and webSocketClient ::::: " + webSocketClient+ ", isConnected :: "+isSoftPhoneSocketConnected());
			if(isSoftPhoneSocketConnected())
				return;
			
			// Nulling the field here means connectSoftPhoneWebSocket finds no client to close a
			// second time.
			if(webSocketClient !=null){
				webSocketClient.close();
				isSoftPhoneSocketRegistered = false;
				webSocketClient = null;
			}
			Handler handler = new Handler(Looper.getMainLooper());
	        handler.postDelayed(this::connectSoftPhoneWebSocket, 500);
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "[connectSocketWithDelay] Exception :: "+e.getMessage());
		}
	}
	
	/**
	 * Synchronized on this instance, so callers from the timer thread and from the main looper
	 * build clients one at a time. It quits early without a network or when the gateway URL
	 * preference is missing or empty.
	 */
	public synchronized void connectSoftPhoneWebSocket(){
		try {
			WSLog.writeInfoLog(TAG, "[connectSoftPhoneWebSocket] Inside ::::: ");
			if(!APPMediator.getInstance().isNetworkAvailable()){
				WSLog.writeInfoLog(TAG, "[connectSoftPhoneWebSocket] NO INTERNET CONNECTION :: ");
				return;
			}
			
			// Closing the prior client keeps the old connection from running next to the new one.
			if(webSocketClient !=null){
				WSLog.writeInfoLog(TAG, "[connectSoftPhoneWebSocket] SOMETHING WENT WRONG, WEB SOCKET IS ALREADY AVAILABLE, SO NEED CLOSE THE SOCKET AND CREATE NEW :: ");
				webSocketClient.close();
			}
			
			String strWebSocketURL = WSSharePreferences.getInstance().getParam("allinonedetails.settings.mobilesettings.generalsettings.settings.sipproxyip");
			if(strWebSocketURL == null || strWebSocketURL.isEmpty()){
				WSLog.writeInfoLog(TAG, "[connectSoftPhoneWebSocket] EMPTY strWebSocketURL :: "+strWebSocketURL);
				return;
			}
			WSLog.writeInfoLog(TAG, "[connectSoftPhoneWebSocket] strWebSocketURL :: "+strWebSocketURL);
			
			// Registration is cleared before the new client exists, so other sends are dropped
			// until a regstatus success arrives.
			isSoftPhoneSocketRegistered = false;
			// A malformed URL preference throws URISyntaxException here, which the catch below
			// logs, ending this attempt.
			URI uri = new URI(strWebSocketURL);
			// The callbacks share this object's fields. onCloseReceived nulls webSocketClient,
			// which makes isSoftPhoneSocketConnected false and lets checkSocketConnection schedule
			// a reconnect.
			webSocketClient = new WebSocketClient(uri) {

				@Override
				public void onOpen() {
					WSLog.writeInfoLog(TAG, "[connectSoftPhoneWebSocket] SOFTPHONE SOCKET OPENED :: ");
					if (WSWebSocket.getInstance().isConnected()) {
						APPMediator.getInstance().setServiceStartedOnPush(false);
					}
					retryActiveCallList.clear();
					registerToGateWay();
				}

				@Override
				public void onTextReceived(String message) {
					validateTypeAndHandle(message);
				}

				@Override
				public void onBinaryReceived(byte[] data) {

				}

				@Override
				public void onPingReceived(byte[] data) {
				}

				@Override
				public void onPongReceived(byte[] data) { // ping response received
					// Library-level pong frames count as liveness, just as an XML pong message
					// does in validateTypeAndHandle.
					setLastPingResponseTime(System.currentTimeMillis() / 1000);
				}

				@Override
				public void onException(Exception e) {
					WSLog.writeErrLog(TAG, "[connectSoftPhoneWebSocket] GOT EXCEPTION ON CONNECTION :: "+e.getMessage());
					isSoftPhoneSocketRegistered = false;
				}

				@Override
				public void onCloseReceived() {
					WSLog.writeErrLog(TAG, "[connectSoftPhoneWebSocket] GOT CLOSE ON CONNECTION :: ");
					isSoftPhoneSocketRegistered = false;
					// Dropping the reference makes isSoftPhoneSocketConnected report false right
					// away.
					webSocketClient = null;
				}
			};
			// Connect timeout is 10 s and read timeout 60 s. The library's own automatic
			// reconnection retries every 5 s, apart from this class's reconnect paths.
			webSocketClient.setConnectTimeout(10000);
			webSocketClient.setReadTimeout(60000);
			webSocketClient.enableAutomaticReconnection(5 * 1000);
			webSocketClient.connect();
			retryActiveCallList.clear();
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "[connectSoftPhoneWebSocket] Exception :: "+e.getMessage());
		}
	}
	
	
	/**
	 * Builds the register XML from preferences and device data and sends it through
	 * sendMSGTORegister, which, unlike sendMSGOnSoftPhoneSocket, does not require registration. It
	 * then restarts the ping timer and stamps the pong time.
	 */
	public void registerToGateWay() {
		try {
			WSLog.writeInfoLog(TAG, "[registerToGateWay] --------->>>");
			String strName = APPMediator.getInstance().getSIPFormatedBuddyName(ContactsHandler.getInstance().getLoggedInUser());

			String token = WSSharePreferences.getInstance().getParam("xauthtoken");
			String strType = WSSharePreferences.getInstance().getParam("sbusertype");
			String clientId = APPMediator.getInstance().getDeviceId();
			String mClientIp = WSSharePreferences.getInstance().getParam("moble_clientip");
			String strSessionId = WSSharePreferences.getInstance().getParam(WorldsmartConstants.WS_GATEWAY_SESSIONID);
			// A missing session id becomes an empty string, so the softphonesessionid element is
			// still sent.
			strSessionId = (strSessionId == null || strSessionId.isEmpty()) ? "" : strSessionId;
			String pushToken = WSSharePreferences.getInstance().getParam("ws_gcm_key");
			// A null push token is sent as an empty element rather than the text null.
			pushToken = (pushToken != null) ?  pushToken : "";
			String userAgent = APPMediator.getInstance().getAndroidUserAgent() + "-" + clientId;
			String strPushType = "10";

			// The template has eleven ? placeholders and the array has eleven values, paired in
			// order: name, key, useragent, pushtoken, btype 10, utype, calllimit 10, session id,
			// apptype 4, clientip, version.
			String strSoftPhoneReg = WSUtil.doFormat("<websoftphone method=\"register\"><name>?</name><key>?</key><useragent>?</useragent><pushtoken>?</pushtoken><btype>?</btype><utype>?</utype><calllimit>?</calllimit><softphonesessionid>?</softphonesessionid><apptype>?</apptype><clientip>?</clientip><version>?</version></websoftphone>",new String[]{strName, token, userAgent,pushToken,strPushType,strType,"10",strSessionId,"4",mClientIp,APPMediator.getInstance().getAndroidVersion()});
			sendMSGTORegister(strSoftPhoneReg);
			
			stopWebSocketPingTimer();
			startPingTimer();

			// The pong time survives across connections. Without this stamp, a pong from an
			// earlier connection more than 15 s old would trip the 20 s timeout on the first 5 s
			// tick.
			setLastPingResponseTime(System.currentTimeMillis() / 1000);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in registerToGateWay :: " + e);
		}
	}
	
	
	/**
	 * Leaves isSoftPhoneSocketRegistered and the ping timer as they are; UnRegisterSocket stops
	 * the timer itself before calling this.
	 */
	public void softPhoneWebSocketClose(){
		try{
			if(webSocketClient !=null){
				webSocketClient.close();
				webSocketClient = null;
			}
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "[softPhoneWebSocketClose] Exception :: "+e.getMessage());
		}
	}
	
	
	public void sendMSGOnSoftPhoneSocket(String strMSG){
		try{
			// Ping and pong traffic is logged only above debug level 3. A null message throws here
			// and the catch logs it.
			if((!strMSG.contains("ping") && !strMSG.contains("pong")) || WSLog.DEBUG_LEVEL > 3)
				WSLog.writeInfoLog(TAG, "[sendMSGOnSoftPhoneSocket] Message "+strMSG+", webSocketClient :: "+webSocketClient);
			// Without a client, or before a successful regstatus, the message is dropped without
			// any error.
			if(webSocketClient !=null && isSoftPhoneSocketRegistered)
				webSocketClient.send(strMSG);
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "[sendMSGOnSoftPhoneSocket] Exception "+e);
		}
	}
	

	public void sendMSGTORegister(String strMSG){
		try{
			// the register message carries the auth and push tokens, so its content is not logged
			WSLog.writeInfoLog(TAG, "[sendMSGTORegister] Sending register message");
			// Only a client object is required here, because this message is the one whose reply
			// sets registration.
			if(webSocketClient !=null )
				webSocketClient.send(strMSG);
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "[sendMSGTORegister] Exception "+e);
		}
	}
	
	
	private void sendPingOnSoftPhoneSocket(){
		try{
			if(webSocketClient !=null && isSoftPhoneSocketRegistered){
				String strPing = "<websoftphone method=\"ping\"/>";
				// Sent as a binary frame made from the string's bytes, not as a text frame.
				webSocketClient.send(strPing.getBytes());
			}

		}catch(Exception e){
			WSLog.writeErrLog(TAG, "[sendMSGOnSoftPhoneSocket] Exception "+e);
		}
	}
	
	
	/**
	 * Parses the XML under the websoftphone root and dispatches on the method attribute, compared
	 * without regard to case. An unrecognized method only falls through to the shutdown check at
	 * the end.
	 */
	private void validateTypeAndHandle(String strMessage){
	    try{
	    	if((!strMessage.contains("ping") && !strMessage.contains("pong")) || WSLog.DEBUG_LEVEL > 3)
	    		WSLog.writeInfoLog(TAG, "[validateTypeAndHandle] Message : "+strMessage);
	    	String strRootNode = "websoftphone";
            XMLParser objParser = new XMLParser();
            objParser.parseIMXMLData(strMessage, strRootNode);
            
            String strMethod = objParser.getData(strRootNode, "method");
            if(strMethod.equalsIgnoreCase("regstatus"))
            	onRegisterStatus(objParser);
            else if(strMethod.equalsIgnoreCase("callstatus"))
            	onCallStatus(objParser);
            else if(strMethod.equalsIgnoreCase("webrtcoffer"))
            	onWebRtcOffer(objParser);
            else if(strMethod.equalsIgnoreCase("webrtcanswer"))
            	onWebRtcAnswer(objParser);
            else if(strMethod.equalsIgnoreCase("holdResponse")){
            	String strUid = objParser.getData(strRootNode, "lineid");
            	onHoldSuccess(strUid);
            }
            else if(strMethod.equalsIgnoreCase("resumeResponse")){
            	String strUid = objParser.getData(strRootNode, "lineid");
            	onResumeSuccess(strUid);
            }
            else if(strMethod.equalsIgnoreCase("onCallForward")){
            	String strCallid = objParser.getData(strRootNode, "lineid");
            	String referto = objParser.getData(strRootNode, "referto");
                SoftPhoneHandler.getInstance().doCallForward(strCallid,referto);

            }
            else if(strMethod.equalsIgnoreCase("activecalls")){
            	// Each activecalls message adds one line id. The list goes to SoftPhoneHandler
            	// only when a message has both a non-empty lineid and a non-zero done. Example: A
            	// with done 0, then B with done 1, delivers [A, B] when B arrives.
            	String strUid = objParser.getData(strRootNode, "lineid");
            	int nDone = objParser.getIntData(strRootNode, "done");
            	// An empty lineid is not added to the list.
            	if(!strUid.isEmpty())
            		retryActiveCallList.add(strUid);
            	// An empty lineid with done set also stops here, so that message delivers nothing.
            	if(strUid.isEmpty() || nDone == 0)
            		return;
            	SoftPhoneHandler.getInstance().onActiveCallList(retryActiveCallList);
            }
            else if(strMethod.equalsIgnoreCase("noactivecalls")){
            	SoftPhoneHandler.getInstance().clearActiveCalls();
            }
            else if(strMethod.equalsIgnoreCase("conferencesuccess")){
            	String lineId = objParser.getData(strRootNode, "lineid");
            	onConferenceJoinSuccess(lineId);

            }else if(strMethod.equalsIgnoreCase("conferencehanguped")){
				String lineId = objParser.getData(strRootNode, "lineid");
				onConferenceLeaveSuccess(lineId);

			}
			else if(strMethod.equalsIgnoreCase("pong")){
				setLastPingResponseTime(System.currentTimeMillis() / 1000);
			}
            
            // Checked after every message, so a pending shutdown triggers unregistering as soon as
            // any gateway message arrives.
            if(UCCHelper.getInstance().isShutdownSet()){
            	SoftPhoneHandler.getInstance().unRegister();
            }
	    }catch(Exception e){
	    	WSLog.writeErrLog(TAG, "[validateTypeAndHandle] Exception "+e);
	    }
	}

	
	
	private void onRegisterStatus(XMLParser objParser){
		try{
			String strRootNode = "websoftphone";
			int nStatus = objParser.getIntData(strRootNode, "status");
			String strSessionId = objParser.getData(strRootNode, "id");
			// Cleared before the switch, so only a success status leaves the link registered;
			// every other status leaves sends dropped.
			isSoftPhoneSocketRegistered = false;
			switch (nStatus) {

			case SoftPhoneGatewayProtocols.WS_REGISTER_SUCCESS:// 2 Registered successfully
				nUnauthorizedRetryCount = 0;
				isSoftPhoneSocketRegistered = true;
				// The session id is kept both in SoftPhoneHandler, where
				// isSoftPhoneSocketConnected checks it, and in preferences, where
				// registerToGateWay reads it for the next register.
				SoftPhoneHandler.getInstance().strSessionid = strSessionId;
				SoftPhoneHandler.getInstance().stopPushConnectTimer();
				WSSharePreferences.getInstance().setStringParam(WorldsmartConstants.WS_GATEWAY_SESSIONID, strSessionId);
				break;

			case SoftPhoneGatewayProtocols.WS_REGISTER_UNAUTHORIZED:// 3 UnAuthorized
				if(nUnauthorizedRetryCount > 2){
					SoftPhoneHandler.getInstance().fetchTheNewKeyFromServer();
				}
				nUnauthorizedRetryCount++;
				break;

			// User-not-found and timeout fetch a new key at once, without going through the
			// unauthorized retry count.
			case SoftPhoneGatewayProtocols.WS_REGISTER_USER_NOT_FOUND:
				SoftPhoneHandler.getInstance().fetchTheNewKeyFromServer();
				break;
				
			case SoftPhoneGatewayProtocols.WS_REGISTER_TIMEOUT:
				SoftPhoneHandler.getInstance().fetchTheNewKeyFromServer();
				break;
				
			case SoftPhoneGatewayProtocols.WS_REGISTER_UNREGISER:// 6 UnRegister Success
				UCCHelper.getInstance().onSoftPhoneUnRegister();
				break;

			default:
				break;
			}

		}catch(Exception e){
			WSLog.writeErrLog(TAG, "[onRegisterStatus] Exception "+e);
		}
	}
	
	
	/**
	 * Synchronized on the same monitor as connectSoftPhoneWebSocket. A status of the form
	 * Oncallid:<id> only updates the call id. Any other status must parse as an integer, or the
	 * NumberFormatException is logged by the catch.
	 */
	private synchronized void onCallStatus(XMLParser objParser){
		try{
			String strRootNode = "websoftphone";
			String strUid = objParser.getData(strRootNode, "lineid");//Call_1547455678630
			String strStatus = objParser.getData(strRootNode, "status");
			if(strStatus.contains("Oncallid")){//status is Oncallid:1547455678630000
				// Example: "Oncallid:42" splits into ["Oncallid", "42"], and index 1 is taken as
				// the call id.
				String[] strId = strStatus.split("\\:");//Oncallid:1547455678630000
				String strCallid = strId[1];//1547455678630000
				onUpdateCallid(strUid, strCallid);
			}else{
				int nStatus = Integer.parseInt(strStatus);
				WSLog.writeErrLog(TAG, "[onCallStatus] strUid " + strUid + " , nStatus :: " + nStatus);
				processSoftPhoneCall(strUid, nStatus);
				// After a connected status, the call is looked up again, by line id and then by
				// push call id, for the conference bridge check.
				if(nStatus == SoftPhoneGatewayProtocols.WS_CALL_STATUS_CONNECTED){
					SoftPhone objSoftPhone = SoftPhoneHandler.getInstance().getActiveCallsList().get(strUid);
					if(objSoftPhone == null)
						objSoftPhone = SoftPhoneHandler.getInstance().getSoftPhoneObjectWithPushCallId(strUid);

					if (objSoftPhone != null) {
						SoftPhoneHandler.getInstance().processIfConferenceBridgeCall(objSoftPhone);
					}
				}
			}
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "[onCallStatus] Exception "+e);
		}
	}
	
	
	private void onWebRtcOffer(XMLParser objParser){
		try{
			String strRootNode = "websoftphone";
			String strUid = objParser.getData(strRootNode, "lineid");
			String caller = objParser.getData(strRootNode, "caller");
			String strCallid = objParser.getData(strRootNode, "uniqueid");
			String sdp = objParser.getData(strRootNode, "sdp");
			int nCalleridDisplay = objParser.getIntData(strRootNode, "iscalleriddisplay");//1
			
			// Only the value 1 turns caller id display on; any other number turns it off.
			boolean bCalleridDisplay = (nCalleridDisplay == 1) ? true : false;
			
			// The uniqueid is added to the processing list before the call is built, so a repeated
			// offer for the same id is dropped here.
			if(SoftPhoneHandler.getInstance().getSoftPhoneCallProcessingList().contains(strCallid)){//call is already exist
				WSLog.writeErrLog(TAG, "[onWebRtcOffer] call is already exist strCallid = "+strCallid);
				return;
			}else
				SoftPhoneHandler.getInstance().setSoftPhoneCallProcessingList(strCallid);
			
			
			// The sdp element holds JSON, and its sdp field carries the raw offer text.
			JSONObject objSdp = new JSONObject(sdp);
			String strOfferSdp = objSdp.getString("sdp");
			
			onIncomingCall(strUid, strCallid, strOfferSdp, caller, bCalleridDisplay);
			
			// Runs after onIncomingCall so that the new call is already in the active list, where
			// onUpdateCallid looks it up by line id.
			if(strCallid.length() != 0)
				onUpdateCallid(strUid, strCallid);
			
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "[onWebRtcOffer] Exception "+e);
		}
	}
	
	
	private void onWebRtcAnswer(XMLParser objParser){
		try{
			WSLog.writeErrLog(TAG, "onWebRtcAnswer ----------------------");
			
			String strRootNode = "websoftphone";
			String strUid = objParser.getData(strRootNode, "lineid");
			String strCallid = objParser.getData(strRootNode, "uniqueid");
			String sdp = objParser.getData(strRootNode, "sdp");
			
			int nStatus = objParser.getIntData(strRootNode, "status");
			
			// The call id update comes first and can move a connecting call to trying before the
			// answer and the status below are applied.
			if(strCallid.length() != 0)
				onUpdateCallid(strUid, strCallid);
			
			JSONObject objSdp = new JSONObject(sdp);
			String strOfferSdp = objSdp.getString("sdp");
			
			onSDPAnswer(strUid, strOfferSdp);
			
			processSoftPhoneCall(strUid, nStatus);
			
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "[onWebRtcOffer] Exception "+e);
		}
	}
	
	
	
	
	/**
	 * Applies a call status received from the gateway to the matching call.
	 */
	
	private void  processSoftPhoneCall(String strUid, int nStatus){
		try{
			WSLog.writeErrLog(TAG, "[processSoftPhoneCall] onCallStatus nStatus = "+nStatus );
			// Looks the call up by line id, then by push call id. When neither is found, a failed,
			// cancelled or closed status records the line id in the hang-up list, so that
			// onIncomingCall drops a later offer for that line.
			SoftPhone objSoftPhone = SoftPhoneHandler.getInstance().getActiveCallsList().get(strUid);
			if(objSoftPhone == null){
				
				objSoftPhone = SoftPhoneHandler.getInstance().getSoftPhoneObjectWithPushCallId(strUid);
				
				if(objSoftPhone == null){
					WSLog.writeErrLog(TAG, "[processSoftPhoneCall] Softphone Call Object not Existed -------");
					if(nStatus == SoftPhoneGatewayProtocols.WS_CALL_STATUS_FAIED || nStatus == SoftPhoneGatewayProtocols.WS_CALL_STATUS_CANCELLED || nStatus == SoftPhoneGatewayProtocols.WS_CALL_STATUS_CLOSED)
						SoftPhoneHandler.getInstance().setSoftPhoneHungUpList(strUid);
					return;
				}
			}
			
			// A call that is already connected ignores stray connecting, hold, trying, ringing and
			// progress statuses, so a late ringing cannot replay the outgoing tone.
			if(objSoftPhone.getCallStatus() == SoftPhoneGatewayProtocols.WS_CALL_STATUS_CONNECTED){			
				switch (nStatus) {
				case SoftPhoneGatewayProtocols.WS_CALL_STATUS_CONNECTING:
				case SoftPhoneGatewayProtocols.WS_CALL_STATUS_HOLD:
				case SoftPhoneGatewayProtocols.WS_CALL_STATUS_TRYING:
				case SoftPhoneGatewayProtocols.WS_CALL_STATUS_RINGING:
				case SoftPhoneGatewayProtocols.WS_CALL_STATUS_PROGRESS:
					//dont change any status here
					return;
				default:
					break;
				}
			}
			// The status is stored before the per-status side effects, which may override it; a
			// connected status on a held call ends up as hold.
			objSoftPhone.setCallStatus(nStatus);
			switch (nStatus) {
			case SoftPhoneGatewayProtocols.WS_CALL_STATUS_TRYING:
				// Marks an outgoing call that has not yet connected as having reached the gateway.
				if (!objSoftPhone.isIncomingCall() && objSoftPhone.getConnectedTime() == 0) {
					objSoftPhone.setCallRequestSentToGateway(true);
				}
				break;
			case SoftPhoneGatewayProtocols.WS_CALL_STATUS_RINGING:
				objSoftPhone.getAudioPlayer().playOutgoingTone();
				break;
			case SoftPhoneGatewayProtocols.WS_CALL_STATUS_PROGRESS:
				objSoftPhone.getAudioPlayer().stopSoftPhoneCallRingTone(objSoftPhone.getUid());
				break;
				
			case SoftPhoneGatewayProtocols.WS_CALL_STATUS_CONNECTED:
				
				// Only outgoing calls with no connected time get this bookkeeping. The connected
				// time is set only when ICE is already connected or completed, so a connected
				// status that arrives before ICE leaves it at 0.
				if(objSoftPhone.getConnectedTime() == 0 && !objSoftPhone.isIncomingCall()){
					
					if (objSoftPhone.getIceConnectionState() == PeerConnection.IceConnectionState.COMPLETED || objSoftPhone.getIceConnectionState() == PeerConnection.IceConnectionState.CONNECTED) {
						
						// A call rebuilt under a new line id, with its reconnection still in
						// progress, is marked completed once its media is up.
						if(objSoftPhone.getOldUid() != null && !objSoftPhone.getOldUid().isEmpty() && objSoftPhone.getReconnectionSuccessState() == SoftPhoneGatewayProtocols.SOFTPHONE_RECONNECTION_INPROGRESS){
							objSoftPhone.setReconnectionSuccessState(SoftPhoneGatewayProtocols.SOFTPHONE_RECONNECTION_COMPLETED);
						}
						
						
						objSoftPhone.getAudioPlayer().stopSoftPhoneCallRingTone(objSoftPhone.getUid());
						objSoftPhone.stopTimer();
						objSoftPhone.setConnectedTime(System.currentTimeMillis() / 1000);
						
					}
					ACEView.getInstance().setExistingConnectedUid(objSoftPhone.getUid());
					
				}
                   
				// A call the user put on hold keeps showing hold even after the gateway reports
				// connected.
				if(objSoftPhone.isOnHold()){
					objSoftPhone.setCallStatus(SoftPhoneGatewayProtocols.WS_CALL_STATUS_HOLD);
				}
				break;
			case SoftPhoneGatewayProtocols.WS_CALL_STATUS_CANCELLED:
			case SoftPhoneGatewayProtocols.WS_CALL_STATUS_CLOSED:
			case SoftPhoneGatewayProtocols.WS_CALL_STATUS_FAIED:
				objSoftPhone.setCallDisconnected(true);
				objSoftPhone.getAudioPlayer().stopSoftPhoneCallRingTone(objSoftPhone.getUid());
				SoftPhoneHandler.getInstance().shutDownCall(objSoftPhone);
				
				
				// An incoming call that ended before it was answered is also recorded in the
				// hang-up list by its line id.
				if(objSoftPhone.isIncomingCall() && objSoftPhone.getConnectedTime() == 0){
					SoftPhoneHandler.getInstance().setSoftPhoneHungUpList(objSoftPhone.getUid());
				}
				break;
				
			default:
				break;
			}
			
			// Reached for every status that was not filtered above, including those without side
			// effects, so the UI is told about each stored change.
			SoftPhoneHandler.getInstance().sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
			
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "[processSoftPhoneCall] Exception "+e);
		}
	}
	
	
	/**
	 * Only calls found in the active list by line id are updated. A call still connecting moves to
	 * trying once the gateway assigns its id.
	 */
	private void onUpdateCallid(String strUid, String strCallid){
		try{
			SoftPhone objSoftPhone = SoftPhoneHandler.getInstance().getActiveCallsList().get(strUid);
			if(objSoftPhone == null)
				return;
			objSoftPhone.setCallid(strCallid);
			if(objSoftPhone.getCallStatus() == SoftPhoneGatewayProtocols.WS_CALL_STATUS_CONNECTING)
				objSoftPhone.setCallStatus(SoftPhoneGatewayProtocols.WS_CALL_STATUS_TRYING);
			SoftPhoneHandler.getInstance().sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "onUpdateCallid Exception " + e);
		}
	}
	
	
	
	
	private void onSDPAnswer(String strUid, String strOfferSdp){
		try{
			SoftPhone objSoftPhone = SoftPhoneHandler.getInstance().getActiveCallsList().get(strUid);
			if(objSoftPhone == null)
				return;
			// The first answer wins: once the peer connection has a remote description, any later
			// answer is ignored.
			if(objSoftPhone.getConnection().isRemoteDescriptionAvailable()){
				WSLog.writeErrLog(TAG, "[MySoftPhoneGatewayConnecterEvent:onSDPAnswer] remote Description vailable already uid "+strUid);
				return;
			}
			objSoftPhone.setAnswerSdp(strOfferSdp);
			objSoftPhone.getConnection().onRecvAnswer(strOfferSdp);
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in onSDPAnswer :: " + e);
		}
	}
		

	/**
	 * Re-keys a call created from a push under the gateway's line id. It is removed under its old
	 * uid, put back under the new one, and then its uid field is set to match before ringing.
	 */
	private void updateIncomingPushCall(String strUid, String strCallid, String strOfferSdp, String strCaller) {
		try {
			SoftPhone objSoftPhone = SoftPhoneHandler.getInstance().getSoftPhoneObjectWithCallId(strCallid);
			if (objSoftPhone == null)
				return;

			SoftPhoneHandler.getInstance().getActiveCallsList().remove(objSoftPhone.getUid());
			SoftPhoneHandler.getInstance().getActiveCallsList().put(strUid, objSoftPhone);

			objSoftPhone.setUid(strUid);
			objSoftPhone.setPushStatus(true);
			objSoftPhone.setIncomingNumber(strCaller);
			
			// Candidate lines are gathered into their own CRLF-terminated string for
			// setOfferCandidates.
			String[] arrStr = strOfferSdp.split("\r\n");

			String strOfferSdpWithDTLS = "";
			String strOfferCandidates = "";
			for (String str : arrStr) {
				if (str.contains("a=candidate"))
					strOfferCandidates = strOfferCandidates + str + "\r\n";
				else
					strOfferSdpWithDTLS =  strOfferSdpWithDTLS + str + "\r\n";
			}
			
			objSoftPhone.setOfferSdp(strOfferSdp);
			objSoftPhone.setOfferCandidates(strOfferCandidates);
			
			SoftPhoneHandler.getInstance().doRing(strUid);
			
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in updateIncomingPushCall :: " + e);
		}
	}
	
	
	/**
	 * Handles a gateway offer. If a call with the same call id already exists, the new line is
	 * rejected or ignored, depending on whether that call is marked as a push call. Otherwise it
	 * runs the busy checks, builds a SoftPhone from the parsed caller text, adds it to the active
	 * list, starts audio, feeds the offer to a new peer connection, and raises the ring and the
	 * notification.
	 */
	public void onIncomingCall(String strUid, String strCallid, String strOfferSdp, String strCaller, boolean bCalleridDisplay) {
		try{
			SoftPhone objExistingSoftPhone = SoftPhoneHandler.getInstance().getSoftPhoneObjectWithCallId(strCallid);
			
			WSPeerConnection objWSPeerConnection = null;
			
			if(objExistingSoftPhone != null){//push call is Available, so just go for answering
				
				if(objExistingSoftPhone.isPushCall() == false){//get new incoming call while push call exist
					WSLog.writeErrLog(TAG, "We got incoming call Again " + strCallid);
					SoftPhoneHandler.getInstance().doReject(strUid);//it will go for hangup, so new call will come again.
					return;
				}else if(objExistingSoftPhone.isPushCall()){
					WSLog.writeErrLog(TAG, "Push call is already there, we don't update uid");
					return;
				}else{
					WSLog.writeInfoLog(TAG, "SoftPhone is Exist with Callid : " + strCallid + " , uid : " + strUid);
				}
				
				if(objExistingSoftPhone.getConnectedTime() != 0)//call is already answered
				{
					SoftPhoneHandler.getInstance().doReject(strUid);//it will go for hangup, so new call will come again.
					return;
				}
				
				updateIncomingPushCall(strUid, strCallid, strOfferSdp, strCaller);
			}
			else{
			
				// A line id that is already present means a repeated offer, which is ignored
				// rather than rejected.
				if (SoftPhoneHandler.getInstance().getActiveCallsList().get(strUid) != null)
				{
					WSLog.writeErrLog(TAG, "[onIncomingCall] id : " + strUid + " , Already exist");
					return;
				}
			
			/**
			 * CALL LIMIT CHECKING
			 */
			if(NodeProxyHandler.getInstance().getNodeClientHashMapSize() > 0){
				WSLog.writeErrLog(TAG, "[onIncomingCall] User is Connected to NodeProxy");
				SoftPhoneHandler.getInstance().doReject(strUid);
				return;
			}
			
			// An open connect room counts as busy, just like a node proxy client above. Either one
			// rejects the line before anything is created.
			if(!ConnectMeHandler.getInstance().getRoomList().isEmpty()){
				WSLog.writeErrLog(TAG, "[onIncomingCall] User is on Connect Call");
				SoftPhoneHandler.getInstance().doReject(strUid);
				return;
			}
			
			// Once the active list already holds WS_CALLS_LIMIT calls, the new line is rejected
			// before any SoftPhone is created.
			if(SoftPhoneHandler.getInstance().getActiveCallsList().size() >= SoftPhoneGatewayProtocols.WS_CALLS_LIMIT){
				WSLog.writeErrLog(TAG, "[onIncomingCall] Call Limit Exeeded 10 , activeCallList.size "+SoftPhoneHandler.getInstance().getActiveCallsList().size());
				SoftPhoneHandler.getInstance().doReject(strUid);
				return;
			}
			
			
			objWSPeerConnection = new WSPeerConnection();
			objWSPeerConnection.setSoftPhoneStatus(true);
			
			SoftPhone objSoftPhone  = new SoftPhone();
			
			// For a verified caller the [V] marker is stripped before the bracket parsing below,
			// so it cannot become the group name.
			boolean bVerifiedCall = SoftPhoneHandler.getInstance().isVerifiedCall(strCaller);
			WSLog.writeErrLog(TAG, "[onIncomingCall] =============== isVerifiedCall :: "+bVerifiedCall +", strCaller :: "+strCaller);
			if(bVerifiedCall){
				strCaller = strCaller.replace("[V]", "");
			}
			
				
			// A SPAM marker anywhere in the caller text flags the call and is removed from that
			// text.
			if (strCaller.contains("SPAM")) {
				objSoftPhone.setSPAMCALL(true);
				strCaller = strCaller.replace("SPAM", "");
			}
			
			String strGroupName = "";
			String strCname = "";
			
			/**
			 * we are extracting cName and strGroupName and passing here
			 * */
			if (strCaller.contains("[")) {
				String strDisplayName = "";
				// The group name is the text inside the last [...] pair. Example: "Sales [East]"
				// gives group East, while the brackets stay in strCaller.
				Pattern MY_PATTERN = Pattern.compile("\\[(.*?)\\]");
				Matcher m = MY_PATTERN.matcher(strCaller);

				while (m.find()) {
					strDisplayName = m.group(1);
					strGroupName = strDisplayName;
				}
			}

			if (strCaller.contains("(")) {
				// Example: "Ann (42)" gives cName "Ann " (trimmed later) and caller "42", the text
				// inside the last (...) pair.
				String[] arrStr = strCaller.split("\\(");
				strCname = arrStr[0];
				
				Pattern MY_PATTERN = Pattern.compile("\\((.*?)\\)");
				Matcher m = MY_PATTERN.matcher(strCaller);
				String strDisplayName = "";
				while (m.find()) {
					strDisplayName = m.group(1);
					strCaller = strDisplayName;
				}
			}
			
			String strCallerDisplayName = SoftPhoneHandler.getInstance().getFormatedDisplayName(strCaller.trim(), strCname.trim(), bCalleridDisplay, strGroupName, null);
			objSoftPhone.setIncomingNumber(strCaller.trim());
			objSoftPhone.setUid(strUid);
			objSoftPhone.setDisplayName(strCallerDisplayName);
			objSoftPhone.setIncomingStatus(true);
			objSoftPhone.setHoldStatus(false);
			objSoftPhone.setPushStatus(false);
			objSoftPhone.setMuteStatus(false);
			objSoftPhone.setRecordStatus(false);
			objSoftPhone.setRemoteMuteStatus(false);
			objSoftPhone.setConferenceHoldStatus(false);
			objSoftPhone.setConferenceStatus(false);
			objSoftPhone.setStartTime((int) (System.currentTimeMillis() / 1000));
			objSoftPhone.setConnectedTime(0);
			objSoftPhone.setCallStatus(SoftPhoneGatewayProtocols.WS_CALL_STATUS_INCOMING);
			objSoftPhone.setConnection(objWSPeerConnection);
			objSoftPhone.setActiveState(0);
			objSoftPhone.setPlayId("");
			
			objSoftPhone.setCallid(strCallid);
			objSoftPhone.setCalleridDisplay(bCalleridDisplay);
			objSoftPhone.setcName(strCname);
			objSoftPhone.setStrGroupName(strGroupName);
			objSoftPhone.startTimer();
			
			objSoftPhone.setVerifiedCall(bVerifiedCall);

			// The call joins the active list before the native-call and hang-up checks, so
			// hangupCall can find it by line id.
			SoftPhoneHandler.getInstance().getActiveCallsList().put(strUid, objSoftPhone);
			if(NativeCallHandler.getInstance().isOnNativeCall()){
				SoftPhoneHandler.getInstance().hangupCall(strUid);
				return;
			}
			
			// A line that the gateway already ended, as recorded by processSoftPhoneCall, is
			// removed here without ringing, and its hang-up entry is cleared.
			boolean bHungStatus = SoftPhoneHandler.getInstance().verifyHangUpList(strUid);
			
			if(bHungStatus){
				WSLog.writeInfoLog(TAG, "[onIncomingCall] bHungStatus = "+bHungStatus);
				SoftPhoneHandler.getInstance().getActiveCallsList().remove(strUid);
				SoftPhoneHandler.getInstance().removeUidFromHangupList(strUid);
				return;
			}
		
			// An offer that arrives while not registered starts a reconnect, but the call still
			// goes ahead.
			if(!isSoftPhoneSocketConnected()){
				WSLog.writeInfoLog(TAG, "[onIncomingCall] SOFTPHONE REGISTRATION NOT FOUND REGISTER THE SOFTPHONE :: ");
				connectSocketWithDelay();
			}
			
			SoftPhoneHandler.getInstance().doRing(strUid);
			
			objSoftPhone.getConnection().setPeerConnectionEventListener(SoftPhoneHandler.getInstance().peerConnectionEventListenerObj);

			String strOfferCandidates= "";
			String strOfferSdpWithDTLS = "";

			// Example: "v=0\r\na=candidate:1\r\n" gives the offer "v=0\r\n" and the candidates
			// "a=candidate:1\r\n". Each line is re-terminated with CRLF.
			String[] arrStr = strOfferSdp.split("\r\n");
			for (String str : arrStr) {
				if (str.contains("a=candidate"))
					strOfferCandidates = strOfferCandidates + str + "\r\n";
				else
					strOfferSdpWithDTLS =  strOfferSdpWithDTLS + str + "\r\n";
			}
			
			objSoftPhone.setOfferSdp(strOfferSdpWithDTLS);
			objSoftPhone.setOfferCandidates(strOfferCandidates);
			
			WSAudioHandler.getInstance().start();
			// This call is already in the list, so a size of 1 means it is the only call;
			// communication mode is set only then, and only with no connect room open.
			if(SoftPhoneHandler.getInstance().getActiveCallsList().size() <= 1 && ConnectMeHandler.getInstance().getRoomList().isEmpty()){
				WSAudioHandler.getInstance().enableCommunicationMode();
			}
			
			
			// A local audio stream is created on the shared media stream and passed to onRecvOffer
			// together with the offer SDP stored on the call.
			WSStream objStream   = WSMediaStreamHandler.getInstance().getStream();
			objStream.createAudioStream();
			objSoftPhone.getConnection().onRecvOffer(objStream.getAudioStream(), strUid, objStream.getFactory(), false, objSoftPhone.getOfferSdp() ,false);
			
			
			//playring
			if(SoftPhoneHandler.getInstance().getActiveCallsList().size() > 1 || !ConnectMeHandler.getInstance().getRoomList().isEmpty()){
				objSoftPhone.getAudioPlayer().playBeepTone();
				
			}
			else{
				if (WSAudioHandler.getInstance().isBlueToothActive()){
					WSAudioHandler.getInstance().enableBluetooth();
				}else {
					if (WSAudioHandler.getInstance().hasWiredHeadset())
						WSAudioHandler.getInstance().enableWiredHeadSet();
					else if (WSAudioHandler.getInstance().hasWiredHeadset())
						WSAudioHandler.getInstance().enableSpeakerPhone();
				}
				objSoftPhone.getAudioPlayer().playSoftPhoneIncomingTone(strUid);
			}
			
			
			// On API 29 and above, an app in the background shows the call through
			// PushNotifications instead of the in-app notification.
			if(Build.VERSION.SDK_INT >= 29){

				if (APPMediator.getInstance().isAppInForeGround()) {
					SoftPhoneHandler.getInstance().sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_INCOMING_CALL, strUid);
				} else {
					PushNotifications.getInstance().displayCallNotificationForQ(strUid, true);
				}
			}else {
				SoftPhoneHandler.getInstance().sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_INCOMING_CALL, strUid);
			}
			
			SoftPhoneHandler.getInstance().checkEarlyHangupCalls(objSoftPhone);
			}
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "[onIncomingCall] Exception "+e);
		}
	}

	
	
	
	private void onHoldSuccess(String strUid){
		try{
			// Sets both the hold flag and the hold status; processSoftPhoneCall later keeps hold
			// when connected arrives for a held call.
			SoftPhone objSoftPhone = SoftPhoneHandler.getInstance().getActiveCallsList().get(strUid);
			if(objSoftPhone == null)
				return;
			objSoftPhone.setHoldStatus(true);
			objSoftPhone.setCallStatus(SoftPhoneGatewayProtocols.WS_CALL_STATUS_HOLD);
			SoftPhoneHandler.getInstance().sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in onHoldSuccess :: " + e);
		}
	}
	
	
	private void onResumeSuccess(String strUid){
		try{
			SoftPhone objSoftPhone = SoftPhoneHandler.getInstance().getActiveCallsList().get(strUid);
			if(objSoftPhone == null)
				return;
			objSoftPhone.setHoldStatus(false);
			// Besides clearing hold, passes the line id to ACEHandler and SoftPhoneHandler as the
			// current call.
			objSoftPhone.setCallStatus(SoftPhoneGatewayProtocols.WS_CALL_STATUS_CONNECTED);
			ACEHandler.getInstance().setRecentsAceCallUid(strUid);
			SoftPhoneHandler.getInstance().setActiveCallUID(strUid);
			SoftPhoneHandler.getInstance().sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in onResumeSuccess :: " + e);
		}
	}
	
	
	
	private void onConferenceJoinSuccess(String strUid){
		try{
			SoftPhone objSoftPhone = SoftPhoneHandler.getInstance().getActiveCallsList().get(strUid);
			if(objSoftPhone == null)
				return;
			objSoftPhone.setConferenceStatus(true);
			objSoftPhone.setRemoteMuteStatus(false);
			SoftPhoneHandler.getInstance().sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in onConferenceJoinSuccess :: " + e);
		}
	}
	
	
	private void onConferenceLeaveSuccess(String strUid){
		try{
			SoftPhone objSoftPhone = SoftPhoneHandler.getInstance().getActiveCallsList().get(strUid);
			if(objSoftPhone == null)
				return;
			
			// Every call flagged as conference-held, not only this line, goes back to plain hold
			// once this line leaves the conference.
			HashMap<String, SoftPhone> activeCallsList = SoftPhoneHandler.getInstance().getActiveCallsList();
			Set<String> calls = activeCallsList.keySet();
			Iterator<?> itterator = calls.iterator(); // finding on hold call
			while (itterator.hasNext()){
				String keySet = itterator.next().toString();
				SoftPhone objCurrentSoftPhone = activeCallsList.get(keySet);
				if (objCurrentSoftPhone != null ) {
					if (objCurrentSoftPhone.isConferenceHold()) {
						objCurrentSoftPhone.setConferenceHoldStatus(false);
						objCurrentSoftPhone.setHoldStatus(true);
						objCurrentSoftPhone.setCallStatus(SoftPhoneGatewayProtocols.WS_CALL_STATUS_HOLD);
					}
				}
			}
			
			objSoftPhone.setConferenceStatus(false);
			objSoftPhone.setRemoteMuteStatus(false);
			SoftPhoneHandler.getInstance().sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in onConferenceLeaveSuccess :: " + e);
		}
	}
	
	
	
	public void UnRegisterSocket(){
		try{
			// Without a session id nothing is sent and the socket stays open.
			if(SoftPhoneHandler.getInstance().strSessionid == null || SoftPhoneHandler.getInstance().strSessionid.isEmpty()){
				WSLog.writeErrLog(TAG, "[UnRegisterSocket] ] ========= SESSION ID IS EMPTY ");
				return;
			}
				
			String strUnRegister = WSUtil.doFormat("<websoftphone method=\"unregister\"><id>?</id></websoftphone>", new String[]{SoftPhoneHandler.getInstance().strSessionid});
			// The unregister goes through sendMSGOnSoftPhoneSocket, so it is sent only while
			// registered; the timer and socket are shut down right after in any case.
			sendMSGOnSoftPhoneSocket(strUnRegister);
			
			stopWebSocketPingTimer();
			softPhoneWebSocketClose();
			
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "[UnRegisterSocket] Exception :: "+e);
		}
	}
	
	

}
