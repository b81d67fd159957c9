/*
 * Acts as a node-proxy client for ConnectMe presence. It never reports itself as a publisher, has
 * no stream, and does nothing on publisher, viewer, room-id, session-id, rejoin or stop events.
 * Its only active path is onOtherMessage, which forwards updatemediatype messages to the
 * ConnectMeRoom that ConnectMeHandler returns for connectMeId.
 */
package com.veldarix.mobile.nodeproxy;

import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.webrtc.WSStream;

import org.json.JSONObject;

public class ConnectMePresenceSession extends NodeProxyClient
{
	private static String TAG = "NodeProxy" + ConnectMePresenceSession.class.getCanonicalName();
	public String connectMeId = "";
	
	public void setConnectMeId(String strid)
	{
		connectMeId = strid;
	}
	
	public String getConnectMeId()
	{
		return connectMeId;
	}
	@Override
	public void sendNotification() {
	}
	@Override
	public WSStream getWSStream() {
		// There is no media stream for presence, so callers get null here.
		return null;
	}
	@Override
	public void onGotRoomId() {
		
	}
	@Override
	public void onGotSessionId() {
		
	}
	@Override
	public boolean isPublisher() {
		return false;
	}
	@Override
	public void addPublisher(JSONObject jsonObject) {
		
	}
	@Override
	public void removePublisher(JSONObject jsonObject) {
		
	}
	@Override
	public void addViewer(JSONObject jsonObject) {
		
	}
	@Override
	public void removeViewer(JSONObject jsonObject) {
		
	}
	@Override
	public void removeAllViewers() {
		
	}
	@Override
	public void onReJoin() {
		
	}
	@Override
	public void onNoMedia(JSONObject jsonObject, String strSessionId) {
		
	}
	@Override
	protected void onReceiveVideoResumeOrPauseEvent(JSONObject jsonObject, boolean isResume) {
		
	}
	public ConnectMeRoom getRoom() 
	{
		// The room is looked up afresh on each call using connectMeId, with no caching.
		return (ConnectMeHandler.getInstance().getRoomObj(getConnectMeId()));
	}
	@Override
	public void onOtherMessage(JSONObject jsonObject)
	{
		try
		{
			String strMethod = jsonObject.getString("method");
			WSLog.writeInfoLog(TAG, "onOtherMessage ::: " + strMethod); 
			// Every method value other than updatemediatype is ignored. The null check skips the
			// forward when no room exists for connectMeId.
			switch (strMethod) {
				case "updatemediatype":
					if (getRoom() != null) {
						getRoom().onReceiveUpdateMediaType(jsonObject);
					}
					break;
			}
	
		}catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[onOtherMessage] Exception " + e);
		}
	}
	@Override
	public void onStop()
	{
		
	}
}
