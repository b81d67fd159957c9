/*
 * Keeps track of the clients that share one node proxy socket and of the live streams announced to
 * this user. Clients are stored by uid. join gives a client a session id built from the
 * server-assigned ws id once the "connect" reply has arrived; before that it asks the connector to
 * open the socket, and onConnectResponse later joins the waiting clients or the ConnectMe start
 * client. Incoming socket JSON is routed by its "method" field: control methods are handled here,
 * and any other message is deduplicated by smsgid, passed to the client whose session id matches,
 * and acknowledged. Live stream XML events add or remove NodeProxyUser entries keyed by live
 * stream id, show notifications and broadcast updates.
 */
package com.veldarix.mobile.nodeproxy;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import com.veldarix.mobile.communication.IMConnector;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.notifications.PushNotifications;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;
import com.veldarix.mobile.util.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class NodeProxyHandler {
	static final String TAG = NodeProxyHandler.class.getName();
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	static NodeProxyHandler _instance = null;
	/**
	 * Clients keyed by uid. join adds a client, leave removes one, and both closeSession and
	 * onConnectResponse empty the whole map.
	 */
	private final HashMap<String, NodeProxyClient> nodeClientHashMap = new HashMap<>();
	/**
	 * Live stream entries keyed by the event's "livestreamid" value, which is also stored as
	 * commentVia. Entries come from IM events and GCM, and closeSession does not clear this map.
	 */
	private final HashMap<String, NodeProxyUser> liveHashMap = new HashMap<>();
	/**
	 * smsgids already routed by onOtherMessages. The list grows with each routed message until
	 * closeSession clears it, and each lookup scans the whole list.
	 */
	private final ArrayList<String> receivedSMsgId = new ArrayList<>();
	/**
	 * Set to true by onConnectResponse and to false by closeSession. join reads it to choose
	 * between joining at once and opening the socket.
	 */
	public boolean isConnected = false;
	/**
	 * ws id taken from the server's connect reply. It prefixes session ids, and createNodeSession
	 * sends it back while it is set.
	 */
	public String strWsId = null;

	/**
	 * On the first call this creates the instance. Every later call returns that same object.
	 */
	public static NodeProxyHandler getInstance() {
		if (_instance == null) {
			_instance = new NodeProxyHandler();
		}
		return _instance;
	}

	public int getNodeClientHashMapSize() {
		return nodeClientHashMap.size();
	}

	public boolean isExist(String uid) {
		try {
			NodeProxyClient nodeProxyClient = nodeClientHashMap.get(uid);
			if (nodeProxyClient != null)
				return true;
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[isExist] Exception : " + e);
		}
		return false;
	}

	// check whether live stream is already running with the same uid
	public boolean isLiveStreamRunning(String uid) {
		try {
			NodeProxyUser liveObject = liveHashMap.get(uid);
			// An entry whose room id is null or empty counts as not running, so a stream entry
			// without a room reports false here.
			if (liveObject != null && liveObject.getLiveStreamRoomId() != null
					&& !liveObject.getLiveStreamRoomId().isEmpty())
				return true;
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[isExist] Exception : " + e);
		}
		return false;
	}

	// returns the room id of the running live stream, if it has one
	public String getRoomIdFromRunningLiveStream(String uid) {
		NodeProxyUser liveObject = liveHashMap.get(uid);
		if (liveObject != null && liveObject.getLiveStreamRoomId() != null
				&& !liveObject.getLiveStreamRoomId().isEmpty())
			return liveObject.getLiveStreamRoomId();
		else
			return null;
	}

	public NodeProxyClient getNodeClient(String uid) {
		try {
			NodeProxyClient nodeProxyClient = nodeClientHashMap.get(uid);
			if (nodeProxyClient != null)
				return nodeProxyClient;
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getNodeClient] Exception : " + e);
		}
		return null;
	}

	/**
	 * Returns only clients whose type is LIVE_NAVIGATION. The list is empty, never null, when none
	 * match, and its order follows HashMap iteration.
	 */
	public ArrayList<NodeProxyClient> getActiveLiveStreams() {
		ArrayList<NodeProxyClient> nodeProxyClientArrayList = new ArrayList<>();
		try {
			for (String uid : nodeClientHashMap.keySet()) {
				NodeProxyClient nodeProxyClient = nodeClientHashMap.get(uid);
				if (nodeProxyClient == null)
					continue;
				if (nodeProxyClient.getType() == NodeProxyConstants.LIVE_NAVIGATION)
					nodeProxyClientArrayList.add(nodeProxyClient);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getNodeClient] Exception : " + e);
		}
		return nodeProxyClientArrayList;
	}

	/**
	 * Returns the live map itself, so any change a caller makes to it changes this handler's
	 * state.
	 */
	public HashMap<String, NodeProxyUser> getLiveHashMap() {
		return liveHashMap;
	}

	public boolean isSessionExist(String strId) {
		try {
			for (String uid : nodeClientHashMap.keySet()) {
				NodeProxyClient nodeProxyClient = nodeClientHashMap.get(uid);
				if (nodeProxyClient == null)
					continue;
				// Session ids are compared ignoring case. A client without a session id never
				// matches.
				if (nodeProxyClient.getSessionId() != null && nodeProxyClient.getSessionId().equalsIgnoreCase(strId))
					return true;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[isExist] Exception : " + e);
		}
		return false;
	}

	/**
	 * The client is put in the map before the connection check, replacing any earlier client with
	 * the same uid. A client added while disconnected therefore waits in the map until
	 * onConnectResponse joins it. isModerator is not read here.
	 */
	public void join(NodeProxyClient nodeProxyClient, boolean isModerator) {
		try {
			nodeClientHashMap.put(nodeProxyClient.getUid(), nodeProxyClient);
			WSLog.writeInfoLog(TAG, "[join] Client Uid  "+nodeProxyClient.getUid()+" , isConnected "+isConnected+", strWsId :: "+strWsId);
			if (isConnected) {
				/*
				 * each client keeps its own session id; a uid that already
				 * contains the ws id is used as the session id as it is
				 * */
				if (nodeProxyClient.getUid().contains(strWsId))
					nodeProxyClient.setSessionId(nodeProxyClient.getUid());
				else
					nodeProxyClient.setSessionId(strWsId + "_" + nodeProxyClient.getUid());
				nodeProxyClient.join();
			} else
				connectToServer();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[join] Exception : " + e);
		}
	}

	/**
	 * An unknown uid returns at once, so a second leave for the same client does nothing. For a
	 * client in the CM start role, closeSession runs 1500 ms later on the main thread. That closes
	 * the socket and drops every client still in the map, including any that joined during the
	 * delay.
	 */
	public void leave(NodeProxyClient nodeProxyClient) {
		try {
			WSLog.writeInfoLog(TAG, "leave: ------------------ " + nodeProxyClient.getUid());
			if (!isExist(nodeProxyClient.getUid()))
				return;
			nodeClientHashMap.remove(nodeProxyClient.getUid());
			if (nodeProxyClient.isCMStartRole()) {
				new Handler(Looper.getMainLooper()).postDelayed(this::closeSession, 1500);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[leave] Exception : " + e);
		}
	}


	/**
	 * Stops the room's start session first, then closes the socket, then resets the ws id, the
	 * seen message ids and the client map. liveHashMap is kept. Because strWsId is null
	 * afterwards, the next createNodeSession sends no wsid.
	 */
	public void closeSession() {
		try {

			WSLog.writeInfoLog(TAG, "[closeSession] NODE PROXY SOCKET CLOSING....");
			ConnectMeRoom roomObject = getRoomObject();
			if (roomObject != null && roomObject.getConnectStartSessionObject() != null)
				roomObject.getConnectStartSessionObject().stop("leave");
			NodeProxyConnecter.getInstance().closeNodeSocket();
			isConnected = false;
			strWsId = null;
			receivedSMsgId.clear();
			nodeClientHashMap.clear();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[closeSession] Exception : " + e);
		}
	}

	/**
	 * Dispatch happens in two steps: the method name is turned into a code, then the code selects
	 * an action. Unknown methods keep -1 and go to onOtherMessages. A message without "method"
	 * throws and is only logged.
	 */
	public void onMessageReceived(String strMsg) {
		try {

			JSONObject jsonObject = new JSONObject(strMsg);
			String strKey = jsonObject.getString("method");
			int iMsgType = -1;
			switch (strKey) {
				case "connect":
					iMsgType = 0;
					break;
				case "reconnectsuccess":
					iMsgType = 1;
					break;
				case "ping":
					iMsgType = 2;
					break;
				case "recordingupdate":
					iMsgType = 3;
					break;
				case "close":
					iMsgType = 4;
					break;
			}
			switch (iMsgType) {
				case 0: // connect
					// On a fresh connect, the current clients' pending messages are dropped before
					// onConnectResponse replaces the clients. On reconnectsuccess they are resent
					// instead.
					clearPendingMessages();
					onConnectResponse(jsonObject);
					break;
				case 1: // reconnectsuccess
					sendPendingMessages();
					break;
				case 2: // ping
					// A ping gets no reply or ack here.
					break;
				case 3: // recording update
					saveRecordingDetails(jsonObject);
					WSNotification.getInstance().sendNotification("ws_notification_cm_recording_update", jsonObject.toString());
					break;
				case 4: // CLOSE
					// The flag is set before the broadcast, so listeners already see it when the
					// notification arrives.
					ConnectMeHandler.getInstance().isFromMADMSessionClose = true;
					WSNotification.getInstance().sendNotification("notification_madm_session_close", jsonObject.toString());
					break;
				default:
					onOtherMessages(jsonObject);
					break;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onRecvMessage] Exception : " + e);
		}
	}

	/**
	 * The connect call is posted to the main looper, so it runs after this method has returned
	 * rather than inside the synchronized block.
	 */
	public synchronized void connectToServer() {
		try {
			if (NodeProxyConnecter.getInstance().isStarted()) {
				WSLog.writeInfoLog(TAG, "Node Proxy Client is Already Started");
				return;
			}

			new Handler(Looper.getMainLooper()).post(() -> {
				NodeProxyConnecter.getInstance().connect();
			});

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[connectToServer] Exception : " + e);
		}
	}

	/**
	 * isConnected and strWsId are set before any join, so join builds session ids from the new ws
	 * id. "data" holds a JSON string and is parsed separately, e.g. "{\"wsid\":\"ab12\"}" gives
	 * strWsId "ab12".
	 */
	private void onConnectResponse(JSONObject jsonObject) {
		try {
			isConnected = true;
			String strData = jsonObject.getString("data");
			JSONObject sessionObject = new JSONObject(strData);
			strWsId = sessionObject.getString("wsid");
			ConnectMeRoom roomObject = getRoomObject();
			// Live streams run outside a ConnectMe room: the clients waiting in the map join now.
			if (roomObject == null) {
				// Loops over a copy of the values, so the map can change while join runs. With
				// isConnected now true, each waiting client gets a session id and joins.
				for (NodeProxyClient nodeProxyClient : new ArrayList<>(nodeClientHashMap.values()))
					join(nodeProxyClient, nodeProxyClient.isPublisher());
				return;
			}
			JSONObject sessionIdObj = new JSONObject();
			// A reply without "sessionids" leaves an empty object, so the "start" lookup below
			// finds nothing and a new start session is created.
			if (sessionObject.has("sessionids"))
				sessionIdObj = sessionObject.getJSONObject("sessionids");
			roomObject.setOldSessionIds(sessionIdObj);
			// The room keeps its earlier smsgid when the reply has none.
			String strSMsgId = sessionObject.has("smsgid") ? sessionObject.getString("smsgid") : roomObject.getSMsgId();
			roomObject.setSMsgId(strSMsgId);
			if (sessionObject.has("moderatorname") && !sessionObject.getString("moderatorname").isEmpty()) {
				roomObject.setModerator(sessionObject.getString("moderatorname"));
			}
			// Only clients in the CM start role are kept here. If there are several, the last one
			// in iteration order wins. All other clients are dropped by the clear that follows.
			NodeProxyClient startNodeClient = null;
			Iterator<String> keys = nodeClientHashMap.keySet().iterator();
			while (keys.hasNext()) {
				String strKey = keys.next();
				NodeProxyClient nodeProxyClient = nodeClientHashMap.get(strKey);
				if (nodeProxyClient == null)
					continue;
				if (!nodeProxyClient.isCMStartRole())
					continue;
				// Clears the joined flag and stops any peer connection, so the kept client can
				// join again from scratch.
				nodeProxyClient.bIsJoined = false;
				if (nodeProxyClient.getPeerConnection() != null)
					nodeProxyClient.stopPeerConnection();
				startNodeClient = nodeProxyClient;
			}
			// The map is emptied. The start client returns to it only through the join call below.
			nodeClientHashMap.clear();

			/** Reset data network re-connect state **/
			roomObject.resetDataNetworkReConnect();

			if (startNodeClient != null && !startNodeClient.isJoined()) {
				String strStartSessionId = null;
				if (roomObject.getOldSessionIds().has("start"))
					strStartSessionId = roomObject.getOldSessionIds().getString("start");

				if (strStartSessionId != null && !strStartSessionId.isEmpty()) {
					startNodeClient.setSessionId(strStartSessionId);
					join(startNodeClient, roomObject.isModerator());
				} else {
					/* no start session id to resume, so create a new start session object */
					roomObject.connectStartSession = null;
					roomObject.createStartSessionObject();
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onConnectResponse] Exception : " + e);
		}
	}

	/**
	 * A message without "smsgid" or "data" throws and is only logged, without an ack. A non-empty
	 * smsgid seen before is acked again but not delivered a second time. An empty smsgid is never
	 * treated as a repeat, and sendClientAck ignores it.
	 */
	private void onOtherMessages(JSONObject jsonObject) {
		try {
			String strSMsgId = jsonObject.getString("smsgid");

			if (!strSMsgId.isEmpty() && receivedSMsgId.contains(strSMsgId)) {
				WSLog.writeErrLog(TAG, "[processMessage] Received Msg Id Already Processed");
				sendClientAck(strSMsgId);
				return;
			}
			receivedSMsgId.add(strSMsgId);
			String strData = jsonObject.getString("data");
			JSONObject sessionObject = new JSONObject(strData);
			String strSessionId = sessionObject.getString("sessionid");
			// The message goes only to the first client whose session id matches, ignoring case.
			// If no client matches, the message is dropped but still acknowledged.
			Iterator<String> keys = nodeClientHashMap.keySet().iterator();
			while (keys.hasNext()) {
				String strKey = keys.next();
				NodeProxyClient nodeProxyClient = nodeClientHashMap.get(strKey);
				if (nodeProxyClient == null)
					continue;
				if (nodeProxyClient.getSessionId() != null && nodeProxyClient.getSessionId().equalsIgnoreCase(strSessionId)) {
					nodeProxyClient.onMessage(jsonObject);
					break;
				}
			}
			sendClientAck(strSMsgId);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onOtherMessages] Exception : " + e);
		}
	}

	/**
	 * Sends a JSON object with type "response", method "clientack" and the given smsgid. Null or
	 * empty ids send nothing.
	 */
	private void sendClientAck(String strSMsgId) {
		try {
			if (strSMsgId == null || strSMsgId.isEmpty())
				return;
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", "response");
			jsonObject.put("method", "clientack");
			jsonObject.put("smsgid", strSMsgId);
			NodeProxyConnecter.getInstance().sendMessage(jsonObject.toString());
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[sendClientAck] Exception : " + e);
		}
	}

	/**
	 * Each registered client resends its own queued messages. Nothing is queued here.
	 */
	private void sendPendingMessages() {
		try {
			Iterator<String> keys = nodeClientHashMap.keySet().iterator();
			while (keys.hasNext()) {
				String strKey = keys.next();
				NodeProxyClient nodeProxyClient = nodeClientHashMap.get(strKey);
				if (nodeProxyClient == null)
					continue;
				nodeProxyClient.sendPendingMessages();
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[sendPendingMessages] Exception : " + e);
		}
	}

	private void clearPendingMessages() {
		try {
			Iterator<String> keys = nodeClientHashMap.keySet().iterator();
			while (keys.hasNext()) {
				String strKey = keys.next();
				NodeProxyClient nodeProxyClient = nodeClientHashMap.get(strKey);
				if (nodeProxyClient == null)
					continue;
				nodeProxyClient.clearPendingMessages();
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[clearPendingMessages] Exception : " + e);
		}
	}

	/**
	 * The name sent is the room's meeting moderator when one is set, otherwise the logged-in user.
	 * smsgid is the room's last id, or "" when there is no room. wsid is added only after an
	 * earlier connect reply set it and closeSession has not cleared it since.
	 */
	public void createNodeSession(String strUserLocation) {
		try {
			String sessionKey = WSSharePreferences.getInstance().getParam("xauthtoken");
			ConnectMeRoom roomObject = getRoomObject();
			JSONObject jsonData = new JSONObject();
			jsonData.put("name", roomObject != null && roomObject.getMeetingRoomModerator() != null && !roomObject.getMeetingRoomModerator().isEmpty() ?
					roomObject.getMeetingRoomModerator() : ContactsHandler.getInstance().getLoggedInUser());
			jsonData.put("useragent", APPMediator.getInstance().getAndroidUserAgent());
			jsonData.put("ack", true);
			jsonData.put("sessionkey", sessionKey);
			jsonData.put("smsgid", roomObject != null ? roomObject.getSMsgId() : "");
			jsonData.put("user_location", strUserLocation);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", "request");
			jsonObject.put("method", "connect");
			jsonObject.put("data", jsonData);
			if (strWsId != null && !strWsId.isEmpty())
				jsonObject.put("wsid", strWsId);
			NodeProxyConnecter.getInstance().sendMessage(jsonObject.toString());
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[createNodeSession] Exception " + e);
		}
	}

	/**
	 * Returns the URL stored from the event's "nodeproxyurl" field, or null when there is no entry
	 * for the uid.
	 */
	public String getNodeProxyUrlFromLiveStream(String strUid) {
		try {
			NodeProxyUser user = liveHashMap.get(strUid);
			if (user != null)
				return user.getNodeProxyUrl();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getNodeProxyUrlFromLiveStream] Exception " + e);
		}
		return null;
	}

	public void onLiveStreamEvent(XMLParser xmlParser) {
		try {
			String pstream = xmlParser.getData("Message", "pstream");
			// A pstream of "1" marks a batch of pending events. The batch goes to
			// onPendingLiveStreamEvent, is bulk-acked, and the rest of this method is skipped.
			if (pstream != null && pstream.equalsIgnoreCase("1"))                   // Pending stream
			{
				onPendingLiveStreamEvent(xmlParser);
				IMConnector.getInstance().sendBulkACK(xmlParser);
				return;
			}

			int iEvent = xmlParser.getIntData("Message", "event");
			String strFromUser = xmlParser.getData("Message", "fromuser");
			String strUid = xmlParser.getData("Message", "sid");
			String strFrom = xmlParser.getData("Message", "livestreamid");
			String strRoomId = xmlParser.getData("Message", "roomid");
			String strMacId = xmlParser.getData("Message", "macid");
			String strTeamname = xmlParser.getData("Message", "tname");
			String strSmsgId = xmlParser.getData("Message", "smsgid");
			int iDirect = xmlParser.getIntData("Message", "direct");
			int totalDuration = xmlParser.getIntData("Message", "duration");
			String strSfid = xmlParser.getData("Message", "sfid");
			String strMuteMode = xmlParser.getData("Message", "mute");
			int iRole = xmlParser.getIntData("Message", "role");
			String nodeProxyUrl = xmlParser.getData("Message", "nodeproxyurl");
			// The pending case returned above, so this is always false by the time it is read
			// here.
			boolean isPendingListEvent = pstream != null && pstream.equalsIgnoreCase("1");

			WSLog.writeInfoLog(TAG, "[onLiveStreamEvent] iEvent " + iEvent + " , strFrom " + strFromUser + " , strChatId " + strUid + " , strUid " + strFrom + " , strRoomId " + strRoomId + " , strMacId " + strMacId);
			WSLog.writeInfoLog(TAG, "[onLiveStreamEvent] Team Name " + strTeamname + " , Direct " + iDirect + " , sfid  " + strSfid + " , mute " + strMuteMode + " strNodeProxyUrl : " + nodeProxyUrl);

			// Event 1 adds a stream. Any other event value removes the entry.
			if (iEvent == 1) // Append
			{
				// A stream started by this user on this device with no local client under that id
				// is removed and reported through sendLiveStreamInfo. No update broadcast follows
				// for it. A null sender or device id throws and is only logged.
				if (strFromUser.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser()) && strMacId.equalsIgnoreCase(APPMediator.getInstance().getDeviceId()) && !isExist(strFrom)) {
					WSLog.writeInfoLog(TAG, "liveHashMap " + liveHashMap);
					liveHashMap.remove(strFrom);
					IMConnector.getInstance().sendLiveStreamInfo(strUid, strFrom, strRoomId, 2);
					return;
				}

				// A blank team name falls back to the sender's name.
				if (strTeamname == null || strTeamname.trim().isEmpty())
					strTeamname = strFromUser;

				NodeProxyUser nodeProxyUser = new NodeProxyUser();
				nodeProxyUser.setDirect(iDirect == 1);
				nodeProxyUser.setFromUser(strFromUser);
				nodeProxyUser.setSid(strUid);
				nodeProxyUser.setCommentVia(strFrom);
				nodeProxyUser.setLiveStreamRoomId(strRoomId);
				nodeProxyUser.setTeamname(strTeamname);
				nodeProxyUser.setDuration(totalDuration);
				// The URL is stored only when the event carries one.
				if (nodeProxyUrl != null)
					nodeProxyUser.setNodeProxyUrl(nodeProxyUrl);
				liveHashMap.put(strFrom, nodeProxyUser);
				// showNotification returns early for the logged-in user's own streams.
				showNotification(strUid, strFrom, strTeamname, strSmsgId, strFromUser, iDirect, strSfid, strMuteMode, isPendingListEvent, iRole);
				PushNotifications.getInstance().clearGCMCallList();
			} else {
				// On removal, the ConnectMe handler also gets the event when a call is active
				// under the same id.
				liveHashMap.remove(strFrom);
				if (ConnectMeHandler.getInstance().isConnectMeCallActive(strFrom))
					ConnectMeHandler.getInstance().onConnectMeEvent(xmlParser);
			}

			// Updates are broadcast for both the sid and the live stream id, so listeners keyed by
			// either one refresh.
			WSNotification.getInstance().sendNotification("notification_livestream_update", strUid);
			WSNotification.getInstance().sendNotification("notification_livestream_update", strFrom);
			WSNotification.getInstance().sendNotification("notification_update_recents_reload", "");
			WSNotification.getInstance().sendNotification("notification_recents_badge_update", "");
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onLiveStreamEvent] Exception " + e);
		}
	}

	/**
	 * Applies the same own-device rule as the add event. The entry differs in having a duration of
	 * 0, no node proxy URL, no notification and no broadcast.
	 */
	public void insertLiveStreamEntryOnGCM(String strFrom, String strFromUser, String strUid, String strTeamname, String strRoomId, String strMacId, int iDirect) {
		try {
			if (strFromUser.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser()) && strMacId.equalsIgnoreCase(APPMediator.getInstance().getDeviceId()) && !isExist(strFrom)) {
				WSLog.writeInfoLog(TAG, "liveHashMap " + liveHashMap);
				liveHashMap.remove(strFrom);
				IMConnector.getInstance().sendLiveStreamInfo(strUid, strFrom, strRoomId, 2);
				return;
			}

			NodeProxyUser nodeProxyUser = new NodeProxyUser();
			nodeProxyUser.setDirect(iDirect == 1);
			nodeProxyUser.setFromUser(strFromUser);
			nodeProxyUser.setSid(strUid);
			nodeProxyUser.setCommentVia(strFrom);
			nodeProxyUser.setLiveStreamRoomId(strRoomId);
			nodeProxyUser.setTeamname(strTeamname);
			nodeProxyUser.setDuration(0);
			liveHashMap.put(strFrom, nodeProxyUser);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onLiveStreamEvent] Exception " + e);
		}
	}

	/**
	 * Builds the ContentValues passed to PushNotifications. Pending events and events whose mute
	 * value enables mute alerts are not shown.
	 */
	private void showNotification(String strUid, String strFrom, String strTeamname, String strSmsgId, String strFromUser, int iDirect, String sfid, String strMuteMode, boolean isPendingListEvent, int iRole) {

		try {
			if (ContactsHandler.getInstance().getLoggedInUser().equalsIgnoreCase(strFromUser))
				return;

			ContentValues contentValues = new ContentValues();
			contentValues.put("sid", strUid);
			contentValues.put("msgtype", Integer.valueOf(1005));
			contentValues.put("direct", Integer.valueOf(iDirect));
			contentValues.put("fromuser", strFromUser);
			contentValues.put("tname", strTeamname);
			contentValues.put("livestreamid", strFrom);
			contentValues.put("smsgid", strSmsgId);
			contentValues.put("recent_type", Integer.valueOf(10));
			contentValues.put("sfid", sfid);
			contentValues.put("mute", strMuteMode);
			contentValues.put("role", Integer.valueOf(iRole));
			// A mute value that is not numeric throws here. The exception is caught, so no
			// notification is shown and no clearing happens.
			boolean isMuteEnabled = strMuteMode != null && !strMuteMode.isBlank() && WSUtil.isIncludeMuteAlertEnabled(Integer.parseInt(strMuteMode));

			if (!isPendingListEvent && !isMuteEnabled) PushNotifications.getInstance().showNotifications(contentValues, false);
			if (iDirect != 1)
				PushNotifications.getInstance().clearNotifications(strUid);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[showNotification] Exception " + e);
		}
	}

	/**
	 * Rejoins only clients that are joined and have a session id. The others are left for the
	 * connect flow to handle.
	 */
	public void reJoinOnNetworkSwitch() {
		try {
			WSLog.writeErrLog(TAG, "nodeClientHashMap cunt " + nodeClientHashMap.size());
			Iterator<String> keys = nodeClientHashMap.keySet().iterator();
			while (keys.hasNext()) {
				String strKey = keys.next();
				NodeProxyClient nodeProxyClient = nodeClientHashMap.get(strKey);
				if (nodeProxyClient == null)
					continue;

				WSLog.writeErrLog(TAG, "reJoinOnNetworkSwitch nodeProxyClient.isJoined() " + nodeProxyClient.isJoined() + " Sessionid " + nodeProxyClient.getSessionId());

				if (!nodeProxyClient.isJoined() || nodeProxyClient.getSessionId() == null)
					continue;

				nodeProxyClient.reJoinUser();
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[reJoinOnNetworkSwitch] Exception " + e);
		}
	}

	/**
	 * The loop runs from 0 up to and including iCount. A value of 2 processes entries 0, 1 and 2,
	 * and a negative value processes none.
	 */
	public void onPendingLiveStreamEvent(XMLParser xmlParser) {
		try {
			int iCount = xmlParser.getListCount("Message", "count");

			if (iCount < 0)
				return;

			// An exception in any entry ends the whole batch, so later entries and the two
			// broadcasts after the loop are skipped.
			for (int i = 0; i <= iCount; i++) {
				int iEvent = xmlParser.getPendingIntData(i, "Message.msginfo", "event");
				String strFromUser = xmlParser.getPendingData(i, "Message.msginfo", "fromuser");
				String strUid = xmlParser.getPendingData(i, "Message.msginfo", "sid");
				String strFrom = xmlParser.getPendingData(i, "Message.msginfo", "livestreamid");
				String strRoomId = xmlParser.getPendingData(i, "Message.msginfo", "roomid");
				String strMacId = xmlParser.getPendingData(i, "Message.msginfo", "macid");
				String strSmsgId = xmlParser.getPendingData(i, "Message.msginfo", "smsgid");
				String strTeamname = xmlParser.getPendingData(i, "Message.msginfo", "tname");
				int iDirect = xmlParser.getPendingIntData(i, "Message.msginfo", "direct");
				int totalDuration = xmlParser.getPendingIntData(i, "Message.msginfo", "duration");
				String strSfid = xmlParser.getPendingData(i, "Message.msginfo", "sfid");
				String strMuteMode = xmlParser.getPendingData(i, "Message.msginfo", "mute");
				int iRole = xmlParser.getPendingIntData(i, "Message.msginfo", "role");
				String nodeProxyUrl = xmlParser.getPendingData(i, "Message.msginfo", "nodeproxyurl");

				WSLog.writeInfoLog(TAG, "[onPendingLiveStreamEvent] iEvent " + iEvent + " , strFrom " + strFromUser + " , strChatId " + strUid + " , strUid " + strFrom + " , strRoomId " + strRoomId + " , strMacId " + strMacId);
				WSLog.writeInfoLog(TAG, "[onPendingLiveStreamEvent] Team Name " + strTeamname + " , Direct " + iDirect + " , sfid  " + strSfid + " , mute " + strMuteMode + " strNodeProxyUrl : " + nodeProxyUrl);

				if (iEvent == 1) // Append
				{
					if (strFromUser.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser()) && strMacId.equalsIgnoreCase(APPMediator.getInstance().getDeviceId()) && !isExist(strFrom)) {
						WSLog.writeInfoLog(TAG, "liveHashMap " + liveHashMap);
						liveHashMap.remove(strFrom);
						IMConnector.getInstance().sendLiveStreamInfo(strUid, strFrom, strRoomId, 2);
						// Only this entry is skipped. Later entries are still processed, and the
						// recents reload and badge notifications after the loop are still sent.
						continue;
					}

					if (strTeamname == null || strTeamname.trim().isEmpty())
						strTeamname = strFromUser;

					NodeProxyUser nodeProxyUser = new NodeProxyUser();
					nodeProxyUser.setDirect(iDirect == 1);
					nodeProxyUser.setFromUser(strFromUser);
					nodeProxyUser.setSid(strUid);
					nodeProxyUser.setCommentVia(strFrom);
					nodeProxyUser.setLiveStreamRoomId(strRoomId);
					nodeProxyUser.setTeamname(strTeamname);
					nodeProxyUser.setDuration(totalDuration);
					if (nodeProxyUrl != null)
						nodeProxyUser.setNodeProxyUrl(nodeProxyUrl);
					liveHashMap.put(strFrom, nodeProxyUser);
					// The pending flag is passed as true, so showNotification never shows these
					// entries. It can still clear notifications for entries whose direct value is
					// not 1.
					showNotification(strUid, strFrom, strTeamname, strSmsgId, strFromUser, iDirect, strSfid, strMuteMode, true, iRole);
					PushNotifications.getInstance().clearGCMCallList();
				} else {
					liveHashMap.remove(strFrom);
					if (ConnectMeHandler.getInstance().isConnectMeCallActive(strFrom))
						ConnectMeHandler.getInstance().onConnectMeEvent(xmlParser);
				}
				WSNotification.getInstance().sendNotification("notification_livestream_update", strUid);
				WSNotification.getInstance().sendNotification("notification_livestream_update", strFrom);
			}
			WSNotification.getInstance().sendNotification("notification_update_recents_reload", "");
			WSNotification.getInstance().sendNotification("notification_recents_badge_update", "");

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onPendingLiveStreamEvent] Exception " + e);
		}
	}

	/**
	 * The method is "stoprecording" when cmRecordingMap has "recordingType" equal to "0", which
	 * saveRecordingDetails sets while a recording is active. Otherwise it is "startrecording".
	 * Each request carries a new unique cid, and iType is sent as "saveto".
	 */
	public void sendCMStartStopRecording(JSONObject jsonObject, int iType, String strModerator) {
		try {
			String cid = WSUtil.getUniqueid();
			JSONObject sendObject = new JSONObject();
			String strMethod = "startrecording";
			if (ConnectMeHandler.getInstance().cmRecordingMap.containsKey("recordingType")) {
				if (ConnectMeHandler.getInstance().cmRecordingMap.get("recordingType") != null &&
						ConnectMeHandler.getInstance().cmRecordingMap.get("recordingType").equalsIgnoreCase("0"))
					strMethod = "stoprecording";
			}

			sendObject.put("type", "request");
			sendObject.put("method", strMethod);
			sendObject.put("cid", cid);
			sendObject.put("from", ContactsHandler.getInstance().getLoggedInUser());
			sendObject.put("saveto", iType);
			sendObject.put("moderator", strModerator);
			sendObject.put("data", jsonObject);

			NodeProxyConnecter.getInstance().sendMessage(sendObject.toString());
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[sendCMStartStopRecording] Exception " + e);
		}
	}

	/**
	 * Finds the room by the "roomid" stored in cmRecordingMap. If there is no room, nothing
	 * changes, but onMessageReceived still broadcasts the update.
	 */
	private void saveRecordingDetails(JSONObject jsonObject) {
		try {
			String strData = jsonObject.getString("data");
			JSONObject jsonRecordingInfo = new JSONObject(strData);
			String strRoomId = ConnectMeHandler.getInstance().cmRecordingMap.get("roomid");

			ConnectMeRoom roomObject = ConnectMeHandler.getInstance().getRoomObj(strRoomId);
			if (roomObject == null)
				return;

			if (jsonRecordingInfo.getBoolean("active")) {
				ConnectMeHandler.getInstance().cmRecordingMap.put("recordingType", "0");
				// The start time is stored in seconds, e.g. 1234567 ms becomes 1234.
				long timeStamp = System.currentTimeMillis() / 1000;
				roomObject.setRecordingStartTime(timeStamp);
			} else {
				// Clearing the whole map also removes "roomid", so a later update finds no room
				// until the map is filled again.
				ConnectMeHandler.getInstance().cmRecordingMap.clear();
				roomObject.setRecordingStartTime(0);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[saveRecordingDetails] Exception : " + e);
		}

	}

	/**
	 * Returns the last room in HashMap iteration order, or null when there are no rooms. With a
	 * single room, that room is returned.
	 */
	public ConnectMeRoom getRoomObject() {
		ConnectMeRoom roomObject = null;
		try {
			HashMap<String, ConnectMeRoom> roomList = ConnectMeHandler.getInstance().getRoomList();
			for (String key : roomList.keySet())
				roomObject = roomList.get(key);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getRoomObject] Exception " + e);
		}
		return roomObject;
	}

	/**
	 * The counter i goes up only for clients joined here, so their session ids end in _0, _1 and
	 * so on. Example: ws id "ab12" and key "cam1" as the first such client give "ab12_cam1_0". A
	 * null role throws, ending the loop for the remaining clients.
	 */
	public void sendJoinOnWaitingRoomDisable() {
		try {
			int i = 0;
			Iterator<String> keys = nodeClientHashMap.keySet().iterator();
			while (keys.hasNext()) {
				String strKey = keys.next();
				NodeProxyClient nodeProxyClient = nodeClientHashMap.get(strKey);
				if (nodeProxyClient == null)
					continue;
				// Keys containing "CMPresence_" are neither joined nor rejoined here.
				if (strKey.contains("CMPresence_"))
					continue;

				if (!nodeProxyClient.isJoined() && nodeProxyClient.getSessionId() == null) {
					nodeProxyClient.setSessionId(strWsId + "_" + strKey + "_" + i);
					nodeProxyClient.join();
					i++;
				} else if (!nodeProxyClient.getRole().equalsIgnoreCase("connectme_viewer")) {
					nodeProxyClient.removeAllViewers(); /*remove all viewers and re-join the client*/
					nodeProxyClient.reJoinUser();
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[sendJoinOnWaitingRoomDisable] Exception " + e);
		}
	}

	/**
	 * An event id that is not in the room's user list changes nothing. For a known user,
	 * "waiting_room" is set to eventId, and "allow_mediatype" is copied only when the given object
	 * has it.
	 */
	public void updateUserStatusInWaitRoom(String strEventId, int eventId, JSONObject jsonObject) {
		try {
			ConnectMeRoom roomObject = getRoomObject();
			if (roomObject == null) {
				WSLog.writeErrLog(TAG, "[updateUserStatusInWaitRoom] got room obj null ");
				return;
			}
			if (roomObject.getAddUsersInfoList().containsKey(strEventId)) {
				JSONObject user = roomObject.getAddUsersInfoList().get(strEventId);
				if (user == null)
					return;
				user.put("waiting_room", eventId);

				if (jsonObject != null && jsonObject.has("allow_mediatype"))
					user.put("allow_mediatype", jsonObject.getInt("allow_mediatype"));

				roomObject.getAddUsersInfoList().put(strEventId, user);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateUserStatusInWaitRoom] Exception " + e);
		}
	}
}
