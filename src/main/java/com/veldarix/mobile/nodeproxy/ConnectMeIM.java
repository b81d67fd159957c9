/*
 * Handles node-proxy events for the instant-messaging side of a ConnectMe session. It keeps a map
 * from remote publisher session ids to user names and forwards room-level events to the
 * ConnectMeRoom that ConnectMeHandler returns for connectMeId. When a publisher is added or
 * removed, the map is updated and an update notification keyed by connectMeId is broadcast.
 * Hang-up events later read the same map to turn a session id back into a user name. Every room
 * lookup depends on connectMeId, which is set through setConnectMeId.
 */
package com.veldarix.mobile.nodeproxy;

import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.webrtc.WSStream;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class ConnectMeIM extends NodeProxyClient
{
	private static String TAG = "NodeProxy" + ConnectMeIM.class.getCanonicalName();
	public String connectMeId = "";
	/**
	 * Maps rsessionid to rname. addPublisher fills it and removePublisher trims it.
	 * getRemoteSessionId and onRemoteHangUpSuccess read it.
	 */
	private HashMap<String, String> imUsers = new HashMap<String,String>();

	public void setConnectMeId(String strid)
	{
		connectMeId = strid;
	}

	public String getConnectMeId()
	{
		return connectMeId;
	}

	@Override
	public void onGotRoomId() {
		try {
			if (isModerator())
			{
				if (getRole().equalsIgnoreCase("connectme_moderator_audio"))
				{
					getRoom().updateAudioRoomId(strRoomId);
				}
			}
			else
			{
				if (getRole().equalsIgnoreCase("remote_screenshare"))
				{
					getRoom().updateScreenShareRoomId(strRoomId, 265);
				}
			}
		} catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "[onGotRoomId] Exception " + e);
		}
	}

	@Override
	public void onGotSessionId() 
	{
		try
		{
			// Only the connectme_publisher_im role reports its session id, and it does so through
			// the room's audio session update.
			if (getRole().equalsIgnoreCase("connectme_publisher_im"))
			{
				getRoom().updateAudioSessionId();
			}
		}catch(Exception ex)
		{
			WSLog.writeErrLog(TAG, "[onGotSessionId] Exception " + ex);
		}
		
	}
	@Override
	public boolean isPublisher() {
		if (getRole().equalsIgnoreCase("connectme_moderator_im")) 
		{
			return true;
		} else if (getRole().equalsIgnoreCase("connectme_publisher_im")) 
		{
			return true;
		} else 
		{
			return false;
		}
	}

	@Override
	public void addPublisher(JSONObject jsonObject) 
	{
		try
		{
			WSLog.writeInfoLog(TAG, "[addPublisher] getMediaType() : " + getMediaType());
			// The data field arrives as a JSON string rather than a nested object, so it is parsed
			// a second time. If rname or rsessionid is missing, an exception is thrown and logged,
			// and the map is left unchanged.
			JSONObject data = new JSONObject(jsonObject.getString("data"));
			String strUser = data.getString("rname");
			String mUid = data.getString("rsessionid");

			// Entries are keyed by session id, so one user name joining with two sessions gets two
			// entries. A repeated session id replaces the stored name.
			imUsers.put(mUid, strUser);
			sendNotification();
		}catch(Exception ex)
		{
			WSLog.writeErrLog(TAG, "[addPublisher] Exception " + ex);
		}
	}

	@Override
	public void removePublisher(JSONObject jsonObject) 
	{
		try
		{
			JSONObject data = new JSONObject(jsonObject.getString("data"));
			String strUser = data.getString("rname");
			String mUid = data.getString("rsessionid");
			// Removal goes by session id only. An id that is not in the map leaves it unchanged,
			// but the update notification is still sent.
			imUsers.remove(mUid);
			sendNotification();
		}catch(Exception ex)
		{
			WSLog.writeErrLog(TAG, "[removePublisher] Exception " + ex);
		}
	}

	@Override
	public void addViewer(JSONObject jsonObject) {
	}

	@Override
	public void removeViewer(JSONObject jsonObject) {

	}

	@Override
	public void removeAllViewers() 
	{

	}

	@Override
	public void onReJoin() 
	{

	}
	
	@Override
	public void onNoMedia(JSONObject jsonObject, String strSessionId) {

	}
	@Override
	protected void onReceiveVideoResumeOrPauseEvent(JSONObject jsonObject, boolean isResume) {
		
	}

	@Override
	public void onOtherMessage(JSONObject jsonObject) {

		try
		{
			String strMethod = jsonObject.getString("method");
			WSLog.writeInfoLog(TAG, "onOtherMessage ::: " + strMethod);
			// The method string is first turned into an action code. Any unlisted method keeps -1,
			// which matches no case in the second switch and so has no effect. For example,
			// "kickoff" becomes 2 and leads to onKickOff.
			int mAction = -1;
			switch (strMethod) {
				case "updatemediatype": mAction = 0;
					break;
				case "closemedia": mAction = 1; break;
				case "kickoff": mAction = 2;
					break;
				case "remotehangupsuccess": mAction = 3;
					break;
				case "remote_screen_stopped": mAction = 4;
					break;
			}
			switch (mAction) 
			{
				case 0: //For Update mediatype
					if (getRoom() != null)
					{
						getRoom().onReceiveUpdateMediaType(jsonObject);
					}
					break;
				case 1: //for closemedia notification
					if (getRoom() != null)
					{
						getRoom().onCloseMedia(jsonObject);
					}
					break;
				case 2: //for kickoff notification
					onKickOff(jsonObject);
					break;
				case 3: //for remotehangupsuccess
					onRemoteHangUpSuccess(jsonObject);
					break;
				case 4: //for removing the remote screenshare publisher
					getRoom().removeScreensharePublisher(jsonObject, getRole());
					break;
			}
		}catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[onOtherMessage] Exception " + e);
		}
	
	}
	/**
	 * Ends the whole ConnectMe session for this connectMeId through ConnectMeHandler.hangup.
	 * Because the data string is parsed first, a message without valid data is logged and no
	 * hang-up happens.
	 */
	private void onKickOff(JSONObject jsonObject) 
	{
		try
		{
			JSONObject data = new JSONObject(jsonObject.getString("data"));
			ConnectMeHandler.getInstance().hangup(getConnectMeId());
		}catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[onUpdateMediaType] Exception : " + e);
		}
	}

	@Override
	public void sendNotification() {
		WSNotification.getInstance().sendNotification("notification_connectme_update", getConnectMeId());
	}

	@Override
	public WSStream getWSStream() {
		return getRoom().getWSStream();
	}
	/**
	 * The room is not cached. Each call asks ConnectMeHandler again using the current connectMeId.
	 */
	public ConnectMeRoom getRoom()
	{
		return (ConnectMeHandler.getInstance().getRoomObj(getConnectMeId()));
	}
	/**
	 * Searches imUsers linearly for the first entry whose name matches case-insensitively. HashMap
	 * iteration order is unspecified, so when one name has several sessions, which id comes back
	 * is not fixed. For example, {"s1":"Alice"} searched with "alice" returns "s1". The method
	 * returns "" when nothing matches or when an exception occurs.
	 */
	public String getRemoteSessionId(String username) {
		try {
			WSLog.writeInfoLog(TAG, "getRemoteSessionId :::: " + imUsers);
			Set<String> keys = imUsers.keySet();
			Iterator<String> is = keys.iterator();
			while (is.hasNext()) {
				String room = is.next();
				String userNameRef = imUsers.get(room);
				if (userNameRef.equalsIgnoreCase(username)) {
					return room;
				}
			}
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[getRemoteSessionId] Exception : " + ex);
		}
		return "";
	}
	private void onRemoteHangUpSuccess(JSONObject jsonObject) {
		try
		{
			JSONObject data = new JSONObject(jsonObject.getString("data"));
			String REMOTESESSIONID = data.getString("rsessionid");
			// The user name is resolved from the hanging-up session id. An id that is not in
			// imUsers yields null, and that null is what the room receives.
			String userName = imUsers.get(REMOTESESSIONID);
			getRoom().onRemoteHangUpSuccess(userName);
		}catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[onRemoteHangUpSuccess] Exception : " + e);
		}
	}

	@Override
	public void onStop() {

	}
}
