/*
 * Node-proxy client for the video side of a ConnectMe session. It takes one of several roles
 * (moderator, publisher, viewer, local or remote screenshare), and the role decides which events
 * it acts on. Publisher join and leave messages are filtered for the local user and for audio-only
 * joiners before they reach the ConnectMeRoom found through connectMeId. Control messages
 * (media-type update, close-media, kickoff, remote screen stop) are routed to the room or to
 * ConnectMeHandler. The class also builds video_pause and video_resume requests for a list of
 * remote session ids, and holds per-user values that other code sets and reads.
 */
package com.veldarix.mobile.nodeproxy;

import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.connectme.ConnectMeUser;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;
import com.veldarix.mobile.webrtc.WSStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectMeVideo extends NodeProxyClient
{
	private static String TAG = "NodeProxy" + ConnectMeVideo.class.getCanonicalName();
	public String connectMeId = "";
	/**
	 * addViewer writes this value on another user's ConnectMeVideo instance, not on the instance
	 * that received the event.
	 */
	private String rScreenShareSessionId;
	/**
	 * These int and boolean values are only stored and returned here. Nothing in this class reads
	 * them, so their meaning comes from the code that sets them.
	 */
	private int allowMediaType = 0;
	private int waitingRoomStatus = 0;
	private int userCapType = 0;
	private int isAudioOnly = 0;
    private boolean isVideoCall = false;
	
	public void setConnectMeId(String strid)
	{
		connectMeId = strid;
	}
	
	public String getConnectMeId()
	{
		return connectMeId;
	}

	public String getRScreenShareSessionId() {
		return rScreenShareSessionId;
	}

	public void setRScreenShareSessionId(String rScreenShareSessionId) {
		this.rScreenShareSessionId = rScreenShareSessionId;
	}

	public int getAllowMediaType() {
		return allowMediaType;
	}

	public void setAllowMediaType(int allowMediaType) {
		this.allowMediaType = allowMediaType;
	}

	public int getWaitingRoomStatus() {
		return waitingRoomStatus;
	}

	public void setWaitingRoomStatus(int waitingRoomStatus) {
		this.waitingRoomStatus = waitingRoomStatus;
	}

	public int getUserCapType() {
		return userCapType;
	}

	public void setUserCapType(int userCapType) {
		this.userCapType = userCapType;
	}

	public int getIsAudioOnly() {
		return isAudioOnly;
	}

	public void setIsAudioOnly(int isAudioOnly) {
		this.isAudioOnly = isAudioOnly;
	}

    public boolean isVideoCall() {
        return isVideoCall;
    }

    public void setVideoCall(boolean isVideoCall) {
        this.isVideoCall = isVideoCall;
    }

    @Override
	public void onGotRoomId() {
		try
		{
			if (isModerator()) 
			{
			    if (getRole().equalsIgnoreCase("connectme_moderator"))
                {
                    getRoom().updateRoomId(strRoomId);
                }
                else if (getRole().equalsIgnoreCase("screenshare"))
                {
                    getRoom().updateScreenShareRoomId(strRoomId, 262);
                }
			} 
			else
			{
			    if (getRole().equalsIgnoreCase("remote_screenshare"))
                {
                    getRoom().updateScreenShareRoomId(strRoomId, 265);
                }
			}
		}catch(Exception ex)
		{
			WSLog.writeErrLog(TAG, "[onGotRoomId] Exception " + ex);
		}
	}
	@Override
	public void onGotSessionId() 
	{
		try
		{
			// Only the connectme_publisher role reports its session id to the room.
			if (getRole().equalsIgnoreCase("connectme_publisher"))
			{
				getRoom().updateSessionId();
			}
		}catch(Exception ex)
		{
			WSLog.writeErrLog(TAG, "[onGotSessionId] Exception " + ex);
		}
	}
	@Override
	public boolean isPublisher() {
		if (getRole().equalsIgnoreCase("connectme_moderator"))
		{
			return true;
		}
		else if (getRole().equalsIgnoreCase("connectme_publisher"))
		{
			return true;
		}
		else if (getRole().equalsIgnoreCase("screenshare"))
		{
			return true;
		}
		else if (getRole().equalsIgnoreCase("remote_screenshare"))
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
			JSONObject data = new JSONObject(jsonObject.getString("data"));
			String strUser = data.getString("rname");
			String mUid = data.getString("rsessionid");
			// This runs before any filtering, so the waiting-room status is updated with 0 even
			// for the local user and for audio-only joiners.
			NodeProxyHandler.getInstance().updateUserStatusInWaitRoom(strUser, 0, data);
			if (data.has("isaudioonly"))
			{
				// isaudioonly is read as a string and parsed. A non-numeric value throws, the
				// exception is logged, and the user is not added. A value of 1 records the user as
				// audio-only and as an incoming user with the literal 2, marks them joined, sends
				// a notification, and returns before onAddPublisher, so no video publisher is
				// added for them.
				if (Integer.parseInt(data.getString("isaudioonly")) == 1) //This user has joined as AudioOnly user, So dont join as 'connectme_view' for Video.
				{
					WSLog.writeInfoLog(TAG, "[addPublisher] role :: " + getRole()+ " , user :: " + strUser + " . This User has joined as AudioOnly user, So dont join as 'connectme_view' for Video.  JOIN AS AUDIO VIEWER. ");
					getRoom().addAudioOnlyUser(strUser);
					getRoom().addIncomingUser(strUser, 2).setJoinStatus(true);
					sendNotification();
					return;
				}
			}
			WSLog.writeInfoLog(TAG, "[addPublisher] User " + strUser + " Uid " + mUid);
			// The local user's own publication is also announced. Comparing rname
			// case-insensitively with the logged-in user drops it before the room sees it.
			if (ContactsHandler.getInstance().getLoggedInUser().equalsIgnoreCase(strUser)) 
			{
				WSLog.writeErrLog(TAG, "[addPublisher] We can't add Local user User " + strUser + " Uid " + mUid);
				return;
			}
			
			// Only moderator and publisher instances add remote publishers to the room. Viewer and
			// screenshare instances stop here without acting.
			if (getRole().equalsIgnoreCase("connectme_moderator") || getRole().equalsIgnoreCase("connectme_publisher"))
			{
				getRoom().onAddPublisher(strUser, mUid, data);
			}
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
			WSLog.writeInfoLog(TAG, "[removePublisher] User " + strUser + " Uid " + mUid);
			// This uses the same local-user filter as addPublisher, so the room never removes the
			// local user through this path.
			if (ContactsHandler.getInstance().getLoggedInUser().equalsIgnoreCase(strUser)) 
			{
				WSLog.writeErrLog(TAG, "[removePublisher] We can't remove Local user User " + strUser + " Uid " + mUid);
				return;
			}
			
			//Remove remote publisher even if he joined as AudioOnly.
			if (getRole().equalsIgnoreCase("connectme_moderator") || getRole().equalsIgnoreCase("connectme_publisher"))
			{
				getRoom().onRemovePublisher(strUser, mUid);
			}
		}catch(Exception ex)
		{
			WSLog.writeErrLog(TAG, "[removePublisher] Exception " + ex);
		}
	}

	@Override
	public void addViewer(JSONObject jsonObject)
	{
		try
		{
			JSONObject data = new JSONObject(jsonObject.getString("data"));
			String strUser = data.getString("rname");
			String mUid = data.getString("rsessionid");
			// Finds the named user in the room's user list and stores the viewer's session id as
			// that user's remote screenshare session id. An unknown name, or a user without a
			// video client, is skipped without logging.
			ConnectMeUser user = getRoom().getUserList().get(strUser);
			if (user != null)
			{
				if (user.getConnectMeVideo() != null)
				{
					user.getConnectMeVideo().setRScreenShareSessionId(mUid);
				}
			}
		}catch(Exception ex)
		{
			WSLog.writeErrLog(TAG, "[addViewer] Exception " + ex);
		}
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
		try
		{
			WSLog.writeErrLog(TAG, "Came to ReJoin role " + getRole());
			// Only the connectme_viewer role asks listeners to rejoin, passing this client's own
			// name. Other roles do nothing.
			if (getRole().equalsIgnoreCase("connectme_viewer"))
			{
				WSNotification.getInstance().sendNotification("notification_video_rejoin_viewer", getConnectMeId(), new String[]{getName()});
			}
		}catch(Exception ex)
		{
			WSLog.writeErrLog(TAG, "[removeAllViewers] Exception " + ex);
		}
	}

	@Override
	public void onNoMedia(JSONObject jsonObject, String strSessionId)
	{
		try
		{
			JSONObject data = new JSONObject(jsonObject.getString("data"));
			String strUser = data.getString("rname");
			String mUid = data.getString("rsessionid");
			WSLog.writeErrLog(TAG, "[onNoMedia] No Video from the User " + strUser);
			// For any role, this posts the same rejoin-viewer notification as onReJoin, but passes
			// the rname of the sender that has no media.
			WSNotification.getInstance().sendNotification("notification_video_rejoin_viewer", getConnectMeId(), new String[]{strUser});
		}catch(Exception ex)
		{
			WSLog.writeErrLog(TAG, "[removeAllViewers] Exception " + ex);
		}
	}

	@Override
	public void onOtherMessage(JSONObject jsonObject)
	{
		try
		{
			String strMethod = jsonObject.getString("method");
			WSLog.writeInfoLog(TAG, "onOtherMessage ::: " + strMethod);
			
			// Works like the IM client's two-step dispatch without remotehangupsuccess, so
			// remote_screen_stopped maps to 3 here. An unlisted method keeps -1 and has no effect.
			int mAction = -1;
			switch (strMethod) {
				case "updatemediatype": mAction = 0;
					break;
				case "closemedia": mAction = 1; break;
				case "kickoff": mAction = 2;
					break;
				case "remote_screen_stopped": mAction = 3;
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
				case 2: //For Kickoff
					onKickOff(jsonObject);
					break;
				case 3: //for removing the remote screenshare publisher
					getRoom().removeScreensharePublisher(jsonObject, getRole());
					break;
			}

		}catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[onOtherMessage] Exception " + e);
		}
	}

	/**
	 * Parsing data before the hang-up means a message without a valid data string is logged and
	 * the session stays up.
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
	public void sendNotification() 
	{
		WSNotification.getInstance().sendNotification("notification_connectme_update", getConnectMeId());
	}

	@Override
	public WSStream getWSStream() 
	{
		return getRoom().getWSStream();
	}
	public ConnectMeRoom getRoom()
	{
		return (ConnectMeHandler.getInstance().getRoomObj(getConnectMeId()));
	}
	/**
	 * Builds the request envelope with type request, the socket id from NodeProxyHandler, smsgid,
	 * and a fresh unique id used both as cid and as the sendMessage key. For example, ["a","b"]
	 * gives data {"sessionid":<own id>,"rsessionid":["a","b"]} with method video_pause.
	 */
	public void sendVideoPauseRequest(JSONArray rSessionIds)
	{
		try
		{
			String id = WSUtil.getUniqueid();
			JSONObject data = new JSONObject();
			data.put("sessionid", getSessionId());
			data.put("rsessionid", rSessionIds);
			
			JSONObject request = new JSONObject();
			request.put("type", "request");
			request.put("wsid", NodeProxyHandler.getInstance().strWsId);
			request.put("smsgid", getSMsgId());
			request.put("cid", id);
			request.put("method", "video_pause");
			request.put("data", data);
			
			sendMessage(id, request.toString());
		}catch(Exception ex)
		{
			WSLog.writeErrLog(TAG, "[sendOnPauseRequest] Exception " + ex);
		}
	}
	/**
	 * Builds the same shape as sendVideoPauseRequest. Only the method name video_resume differs,
	 * so changes to one should be mirrored in the other.
	 */
	public void sendVideoResumeRequest(JSONArray rSessionIds)
	{
		try
		{
			String id = WSUtil.getUniqueid();
			JSONObject data = new JSONObject();
			data.put("sessionid", getSessionId());
			data.put("rsessionid", rSessionIds);
			
			JSONObject request = new JSONObject();
			request.put("type", "request");
			request.put("wsid", NodeProxyHandler.getInstance().strWsId);
			request.put("smsgid", getSMsgId());
			request.put("cid", id);
			request.put("method", "video_resume");
			request.put("data", data);
			
			sendMessage(id, request.toString());
		}catch(Exception ex)
		{
			WSLog.writeErrLog(TAG, "[sendOnResumeRequest] Exception " + ex);
		}
	}

	@Override
	public void onReceiveVideoResumeOrPauseEvent(JSONObject jsonObject, boolean isResume) {
		
	}

	@Override
	public void onStop() {

	}
}
