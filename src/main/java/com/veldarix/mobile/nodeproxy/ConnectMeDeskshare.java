/*
 * Signalling client for the screen-share channel of a ConnectMe meeting. It records viewers of the
 * shared screen in screenShareViewers (session id to name) from addViewer and removeViewer, marks
 * a joining viewer in the room's user list and wait room, and sends a meeting update after each
 * add or remove. The room is looked up in ConnectMeHandler by connectMeId on every getRoom() call,
 * so setConnectMeId has to run first. Publisher callbacks are empty here, and extra signalling
 * methods are routed through onOtherMessage.
 */
package com.veldarix.mobile.nodeproxy;

import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.connectme.ConnectMeUser;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.webrtc.WSStream;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * ConnectMeDeskshare extends NodeProxyClient class
 *
 */
public class ConnectMeDeskshare extends NodeProxyClient {


    private static String TAG = "NodeProxy"+ConnectMeDeskshare.class.getCanonicalName();
    public String connectMeId = "";
    /**
     * Filled by addViewer, emptied by removeViewer, and read by getRemoteSessionId and
     * onRemoteHangUpSuccess.
     */
    private HashMap<String,String> screenShareViewers = new HashMap<>();  // sessionId, name

    public void setConnectMeId(String strConnectMeId)
    {
        connectMeId = strConnectMeId;
    }
    public String getConnectMeId()
    {
        return connectMeId;
    }


    /**
     * Overrided method
     *
     */
    @Override
    public void onGotRoomId()
    {
        try {
            // A moderator in screenshare passes 262 and one in remote_screenshare passes 265; a
            // non-moderator only acts in remote_screenshare with 265. Both values go to the room
            // unchanged, and other pairings do nothing.
            if(isModerator())
            {
                if(getRole().equalsIgnoreCase("screenshare"))
                {
                    getRoom().updateScreenShareRoomId(strRoomId, 262);
                }
                else if(getRole().equalsIgnoreCase("remote_screenshare"))
                {
                    getRoom().updateScreenShareRoomId(strRoomId, 265);
                }
            }
            else
            {
                if(getRole().equalsIgnoreCase("remote_screenshare"))
                {
                    getRoom().updateScreenShareRoomId(strRoomId, 265);
                }
            }
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "[onGotRoomId] Exception "+e);
        }
    }


    /**
     * Overrided method
     *
     * @return the boolean
     */
    @Override
    public boolean isPublisher() {

        // Three roles count as publishers, compared case-insensitively; any other role, including
        // connectme_publisher, returns false.
        if(getRole().equalsIgnoreCase("connectme_moderator"))
        {
            return true;
        }
        else if(getRole().equalsIgnoreCase("screenshare"))
        {
            return true;
        }
        else if(getRole().equalsIgnoreCase("remote_screenshare"))
        {
            return true;
        }
        return false;
    }

    /**
     * Overrided method
     *
     */
    @Override
    public void onGotSessionId()
    {
        try {
            // Only connectme_publisher pushes the screen-share session id to the room.
            if(getRole().equalsIgnoreCase("connectme_publisher"))
            {
                getRoom().updateScreenShareSessionId();
            }
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "[onGotSessionId] Exception "+e);
        }
    }

    /**
     * Overrided method
     *
     */
    @Override
    public void addPublisher(JSONObject jPublisherObj)
    {
    }


    /**
     * Overrided method
     *
     */
    @Override
    public void addViewer(JSONObject jViewerObj)
    {
        try
        {
            // The "data" field is a JSON string parsed a second time; a missing key throws and the
            // viewer is not recorded.
            JSONObject jViewersobj = new JSONObject(jViewerObj.getString("data"));
            String strRemoteViewer = jViewersobj.getString("rname");
            String strRemoteViewerSessionId = jViewersobj.getString("rsessionid");
            WSLog.writeInfoLog(TAG, "[addViewer] User "+strRemoteViewer+" Uid "+strRemoteViewerSessionId);
            // The viewer is stored before the user-list lookup, so it is tracked even when the
            // room does not know the name.
            screenShareViewers.put(strRemoteViewerSessionId,strRemoteViewer);
            // The user list is keyed by name; an unknown viewer skips the join flag, but the
            // wait-room update still runs with status 0, passed as-is.
            ConnectMeUser connectMeUser = getRoom().getUserList().get(strRemoteViewer);
            if(connectMeUser != null)
                connectMeUser.setJoinStatus(true);
            NodeProxyHandler.getInstance().updateUserStatusInWaitRoom(strRemoteViewer, 0, jViewersobj);
            sendNotification();
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "[addViewer] Exception "+e);
        }
    }


    /**
     * Overrided method
     *
     */
    @Override
    public void removePublisher(JSONObject jPublisherObj)
    {

    }

    /**
     * Overrided method
     *
     */
    @Override
    public void removeViewer(JSONObject jViewerObj)
    {
        try
        {
            JSONObject jData = new JSONObject(jViewerObj.getString("data"));
            String strRemoteUser = jData.getString("rname");
            String strRemoteUserSessionId = jData.getString("rsessionid");
            WSLog.writeInfoLog(TAG, "[removeViewer] User "+strRemoteUser+" Uid "+strRemoteUserSessionId);
            // Only the map entry is removed; the join status and wait room set in addViewer are
            // not reverted here.
            screenShareViewers.remove(strRemoteUserSessionId);
            sendNotification();
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "[removeViewer] Exception "+e);
        }
    }

    /**
     *  remove All Viewers
     *
     */
    @Override
    public void removeAllViewers() {

    }

    /**
     * Overrided method
     *
     */
    @Override
    public void onNoMedia(JSONObject joNoMediaObj, String room) { }

    /**
     * Overrided method
     *
     */
    @Override
    public void onReJoin() {
    }

    /**
     * onReceive Event
     *
     */
    @Override
    protected void onReceiveVideoResumeOrPauseEvent(JSONObject joResumeOrPauseObj, boolean bIsResume) { }

    /**
     * Overrided method
     *
     */
    @Override
    public void sendNotification() {
        WSNotification.getInstance().sendNotification("notification_connectme_update",getConnectMeId());
    }

    /**
     * Overrided method
     *
     * @return the ws stream
     */
    @Override
    public WSStream getWSStream() {
        return getRoom().getWSStream();
    }

    /**
     * Get the room
     *
     * @return the room
     */
    public ConnectMeRoom getRoom()
    {
        return ConnectMeHandler.getInstance().getRoomObj(getConnectMeId());
    }


    /**
     * Get the remote session id
     *
     * @param strRemoteUser As a String
     * @return the remote session id
     */
    public String getRemoteSessionId(String strRemoteUser)
    {
        try {
            WSLog.writeInfoLog(TAG, "getRemoteSessionId :::: "+screenShareViewers);
            for (String strSessionId :
                    screenShareViewers.keySet()) 
            {
                if(screenShareViewers.get(strSessionId).equalsIgnoreCase(strRemoteUser))
                    return strSessionId;
            }
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "[getRemoteSessionId] Exception : "+e);
        }
        return "";
    }

    /**
     * Overrided method
     *
     */
    @Override
    public void onOtherMessage(JSONObject data)
    {
        try
        {
            String method = data.getString("method");
            WSLog.writeInfoLog(TAG, "onOtherMessage ::: "+method);
            // Unlike the audio client, there is no talk-event or PSTN handling; methods not listed
            // are ignored.
            switch (method) {
                case "updatemediatype":
                    if(getRoom() != null)
                        getRoom().onReceiveUpdateMediaType(data);
                    break;
                case "closemedia":
                    if(getRoom() != null)
                        getRoom().onCloseMedia(data);
                    break;
                case "kickoff":
                    onKickOff(data);
                    break;
                case "remotehangupsuccess":
                    onRemoteHangUpSuccess(data);
                    break;
                case "remote_screen_stopped":
                    getRoom().removeScreensharePublisher(data, getRole());
                    break;
            }

        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "[onOtherMessage] Exception "+e);
        }
    }

    /**
     * on Kick Off
     *
     * @param data As a JSONObject
     */
    private void onKickOff(JSONObject data) {
        try {
            // The payload is parsed only as a check; a missing or malformed "data" skips the
            // hangup.
            new JSONObject(data.getString("data"));
            ConnectMeHandler.getInstance().hangup(getConnectMeId());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onUpdateMediaType] Exception : " + e);
        }
    }

    /**
     * on Remote Hang Up Success
     *
     * @param data As a JSONObject
     */
    private void onRemoteHangUpSuccess(JSONObject data) {
        try {
            JSONObject jData = new JSONObject(data.getString("data"));
            String rsessionid = jData.getString("rsessionid");
            // Hangups are resolved against screen-share viewers only; an unknown session id passes
            // null to the room.
            String remoteHangupuser = screenShareViewers.get(rsessionid);
            getRoom().onRemoteHangUpSuccess(remoteHangupuser);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onRemoteHangUpSuccess] Exception : " + e);
        }
    }

    /**
     * Nothing is released on stop.
     */
    @Override
    public void onStop() {

    }
}
