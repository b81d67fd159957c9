/*
 * Node-proxy client for a live broadcast, acting as publisher only in the livestream role. It
 * tracks connected viewers by session id and reports joins, leaves and count changes to listeners
 * through notifications keyed by strUid. The stream is obtained only when createNewStream fetches
 * it from WSMediaStreamHandler, and until then getWSStream returns null. initAudio and onStop
 * bracket audio use: audio is started and routed to Bluetooth or the speaker, then stopped, and
 * the node-proxy URL is cleared.
 */
package com.veldarix.mobile.nodeproxy;

import android.content.ContentValues;

import com.veldarix.mobile.softphone.WSAudioHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.webrtc.WSMediaStreamHandler;
import com.veldarix.mobile.webrtc.WSStream;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class LiveStream extends NodeProxyClient
{
	private static String TAG = "com.veldarix.mobile.nodeproxy.LiveStream";
	
	/**
	 * Maps viewer session id to viewer name. getViewerCount counts sessions, so one name connected
	 * twice counts as two.
	 */
	HashMap<String, String> viewerHashMap = new HashMap<String,String>();
	WSStream stream = null;
	
	public void createNewStream()
	{
		stream = WSMediaStreamHandler.getInstance().getStream();
	}
	
	/**
	 * Returns the live field itself, so callers see later changes and any change they make affects
	 * the count.
	 */
	public HashMap getViewerHashMap()
	{
		return viewerHashMap;
	}
	
	public int getViewerCount()
	{
		return viewerHashMap.size();
	}
	
	@Override
	public void onGotRoomId() 
	{

	}
	
	@Override
	public void onGotSessionId() {
		
	}

	@Override
	public boolean isPublisher() {
		if (getRole().equalsIgnoreCase("livestream")) 
		{
			return true;
		} else
		{
			return false;
		}
	}

	@Override
	public void addPublisher(JSONObject jsonObject) {

	}

	@Override
	public void removePublisher(JSONObject jsonObject) {

	}

	@Override
	public void onStop() {
		// Stops audio and then clears the node-proxy URL by setting it to null. An exception in
		// the first step skips the second and is only logged.
		try
		{
			WSAudioHandler.getInstance().stop();
			NodeProxyConnecter.getInstance().setNodeProxyUrl(null);
		}catch(Exception ex)
		{
			WSLog.writeErrLog(TAG, "[onStop] Exception " + ex);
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
			// Removing before putting leaves one entry per session id. A repeated join replaces
			// the name, so the count does not grow.
			viewerHashMap.remove(mUid);
			viewerHashMap.put(mUid, strUser);
			// Three notifications follow, each keyed by strUid: a general update, a viewer-count
			// update, and a comment-feed entry. The feed entry uses msgtype 1003 here, while
			// removeViewer uses 1004.
			WSNotification.getInstance().sendNotification("notification_livestream_update", strUid);
			WSNotification.getInstance().sendNotification("ws_notification_update_live_stream_viewer_count", strUid);
			ContentValues contentCV = new ContentValues();
			contentCV.put("msgtype", Integer.valueOf(1003));
			contentCV.put("fromuser", strUser);
			ArrayList msgList = new ArrayList();
			msgList.add(contentCV);
			WSNotification.getInstance().sendNotification("notification_livestream_comment_update", strUid, msgList);
		}catch(Exception ex)
		{
			WSLog.writeErrLog(TAG, "[addViewer] Exception " + ex);
		}
	}

	@Override
	public void removeViewer(JSONObject jsonObject)
	{
		try
		{
			JSONObject data = new JSONObject(jsonObject.getString("data"));
			String strUser = data.getString("rname");
			String mUid = data.getString("rsessionid");
			// An unknown session id leaves the map unchanged, but all three notifications are
			// still sent.
			viewerHashMap.remove(mUid);
			WSNotification.getInstance().sendNotification("notification_livestream_update", strUid);
			WSNotification.getInstance().sendNotification("ws_notification_update_live_stream_viewer_count", strUid);
			ContentValues contentCV = new ContentValues();
			contentCV.put("msgtype", Integer.valueOf(1004));
			contentCV.put("fromuser", strUser);
			ArrayList msgList = new ArrayList();
			msgList.add(contentCV);
			WSNotification.getInstance().sendNotification("notification_livestream_comment_update", strUid, msgList);
		}catch(Exception ex)
		{
			WSLog.writeErrLog(TAG, "[removeViewer] Exception " + ex);
		}
	}

	@Override
	public void removeAllViewers() 
	{

	}

	@Override
	public void sendNotification() {
		// Posts the same update event twice, once keyed by strUid and once by strSid, so listeners
		// for either id refresh.
		WSNotification.getInstance().sendNotification("notification_livestream_update", strUid);
		WSNotification.getInstance().sendNotification("notification_livestream_update", strSid);
	}

	@Override
	public WSStream getWSStream() 
	{
		return stream;
	}

	@Override
	public void onReJoin() 
	{
		try
		{
			// Only the viewer role asks listeners to rejoin. A publisher instance ignores the
			// event.
			if (getRole().equalsIgnoreCase("viewer"))
			{
				WSNotification.getInstance().sendNotification("notification_livestream_rejoin_viewer", strUid);
			}
		}catch(Exception ex)
		{
			WSLog.writeErrLog(TAG, "[onReJoin] Exception " + ex);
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
			// The missing-media log is written for every role, but the rejoin notification goes
			// out only for the viewer role.
			if (getRole().equalsIgnoreCase("viewer"))
			{
				WSNotification.getInstance().sendNotification("notification_livestream_rejoin_viewer", strUid);
			}
		}catch(Exception ex)
		{
			WSLog.writeErrLog(TAG, "[removeAllViewers] Exception " + ex);
		}
	}
	
	public void initAudio()
	{
		try
		{
			// The order is: start, switch to communication mode, then route to Bluetooth if it is
			// active, otherwise to the speakerphone. An exception at any step skips the remaining
			// steps and is logged.
			WSAudioHandler.getInstance().start();
			WSAudioHandler.getInstance().enableCommunicationMode();
			if (WSAudioHandler.getInstance().isBlueToothActive())
			{
				WSAudioHandler.getInstance().enableBluetooth();
			}else
			{
				WSAudioHandler.getInstance().enableSpeakerPhone();
			}
		}catch(Exception ex)
		{
			WSLog.writeErrLog(TAG, "[initAudio] Exception " + ex);
		}
	}

	@Override
	protected void onReceiveVideoResumeOrPauseEvent(JSONObject jsonObject, boolean isResume) {
		
	}

	@Override
	public void onOtherMessage(JSONObject jsonObject) {
		
	}
}
