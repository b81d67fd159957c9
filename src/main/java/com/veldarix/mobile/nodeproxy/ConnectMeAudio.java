/*
 * Signalling client for the audio channel of a ConnectMe meeting. It keeps remote audio
 * participants in audioUsers (session id to name), filled and emptied by publisher and PSTN
 * add/remove messages, and uses it to resolve session ids in talk and hangup events. The room is
 * never stored: each getRoom() looks it up in ConnectMeHandler by connectMeId, so setConnectMeId
 * has to run before events arrive. Role-specific room and session ids are pushed to the room,
 * extra signalling methods are routed through onOtherMessage, and each handler logs and swallows
 * its exceptions.
 */
package com.veldarix.mobile.nodeproxy;

import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.webrtc.WSStream;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * ConnectMeAudio extends NodeProxyClient class
 *
 */
public class ConnectMeAudio extends NodeProxyClient {


    private static String TAG = "NodeProxy"+ConnectMeAudio.class.getCanonicalName();
    /**
     * Key for every room lookup in getRoom and the payload of sendNotification.
     */
    public String connectMeId = "";
    /**
     * Written by addPublisher and onAddPSTNUser, cleared by removePublisher and onRemovePSTNUser,
     * and read by getRemoteSessionId, onTalkEvent and onRemoteHangUpSuccess; a repeated session id
     * overwrites the stored name.
     */
    public HashMap<String,String> audioUsers = new HashMap<>();  // sessionId, name
    /**
     * Null until a talk event resolves to a known speaker; holds "self" when the local session is
     * the speaker.
     */
    private String currentTalkingUser = null;

    public void setConnectMeId(String strConnectMeId)
    {
        connectMeId = strConnectMeId;
    }
    public String getConnectMeId()
    {
        return connectMeId;
    }

    /**
     * Get the current talking user
     *
     * @return the String
     */
    public String getTalkingUser() {
        return currentTalkingUser;
    }

    /**
     * Overrided method
     *
     */
    @Override
    public void onGotRoomId()
    {
        try {
            // A moderator in connectme_moderator_audio updates the room's audio room id; a
            // non-moderator in remote_screenshare updates the screen-share room id with 265,
            // passed as-is; any other pairing, including a moderator in remote_screenshare, does
            // nothing.
            if(isModerator())
            {
                if(getRole().equalsIgnoreCase("connectme_moderator_audio"))
                {
                    getRoom().updateAudioRoomId(strRoomId);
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
        // Only the two audio roles, compared case-insensitively, count as publishers; any other
        // role returns false.
        if(getRole().equalsIgnoreCase("connectme_moderator_audio"))
        {
            return true;
        }
        else if(getRole().equalsIgnoreCase("connectme_publisher_audio"))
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
            // Only connectme_publisher_audio pushes the audio session id; a moderator does not.
            if(getRole().equalsIgnoreCase("connectme_publisher_audio"))
            {
                getRoom().updateAudioSessionId();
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
        try
        {
            // Bit tests on the media type: a value of 6 gives iAudioCall 2 and iVideoCall 4, while
            // 2 gives 2 and 0; both results are only written to the log.
            int iAudioCall = getMediaType() & 2;
            int iVideoCall = getMediaType() & 4;
            WSLog.writeInfoLog(TAG, "[addPublisher] getMediaType() : "+getMediaType()+" iAudioCall : "+iAudioCall+"  iVideoCall " +iVideoCall );
            // The "data" field is a JSON string inside the message and is parsed a second time; a
            // missing key or bad JSON throws and is logged below.
            JSONObject jData = new JSONObject(jPublisherObj.getString("data"));
            String strRemoteUser = jData.getString("rname");
            String strRemoteUserSessionId = jData.getString("rsessionid");
            // The entry is stored before the local-user check, so the logged-in user's session id
            // also resolves by name, but no room audio user is created for them.
            audioUsers.put(strRemoteUserSessionId, strRemoteUser);
            if(ContactsHandler.getInstance().getLoggedInUser().equalsIgnoreCase(strRemoteUser))
            {
                WSLog.writeErrLog(TAG, "[addPublisher] We can't add Local user User "+strRemoteUser+" Uid "+strRemoteUserSessionId);
                return;
            }
            getRoom().createAudioUser(strRemoteUser);
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "[addPublisher] Exception "+e);
        }
    }

    /**
     * Overrided method
     *
     */
    @Override
    public void addViewer(JSONObject jViewerObj) {

    }

    /**
     * Overrided method
     *
     */
    @Override
    public void removePublisher(JSONObject jPublisherObj)
    {
        try
        {
            WSLog.writeInfoLog(TAG, "[removePublisher] getMediaType() : "+getMediaType());
            JSONObject jData = new JSONObject(jPublisherObj.getString("data"));
            String strRemoteUser = jData.getString("rname");
            String strRemoteUserSessionId = jData.getString("rsessionid");
            // The map is cleared by session id while the room removes the user by name; an unknown
            // id leaves the map unchanged.
            audioUsers.remove(strRemoteUserSessionId);
            getRoom().removeAudioUser(strRemoteUser);
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "[removePublisher] Exception "+e);
        }
    }

    /**
     * Overrided method
     *
     */
    @Override
    public void removeViewer(JSONObject jViewerObj) {

    }

    /**
     * remove All Viewers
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
    public void onOtherMessage(JSONObject data)
    {
        try
        {
            String method = data.getString("method");
            WSLog.writeInfoLog(TAG, "onOtherMessage ::: "+method);
            // Methods not listed are ignored. updatemediatype and closemedia are skipped when no
            // room is registered under connectMeId.
            switch (method) {
                case "talkevent":
                    onTalkEvent(data);
                    break;
                case "addpstnuser":
                    onAddPSTNUser(data);
                    break;
                case "removepstnuser":
                    onRemovePSTNUser(data);
                    break;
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
     * Overrided method
     *
     */
    @Override
    public void sendNotification() {
        // Announces a change for this meeting's id so listeners can refresh that meeting.
        WSNotification.getInstance().sendNotification("notification_connectme_update",getConnectMeId());
    }

    /**
     * Overrided method
     *
     * @return the ws stream
     */
    @Override
    public WSStream getWSStream() {
        // The stream comes from the room found for connectMeId, not from this client.
        return getRoom().getWSStream();
    }

    /**
     * Get the room
     *
     * @return the room
     */
    public ConnectMeRoom getRoom()
    {
        // Looked up on every call, so a room registered after this client was created is still
        // found.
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
            WSLog.writeInfoLog(TAG, "getRemoteSessionId :::: "+audioUsers+", strRemoteUSer : "+strRemoteUser);
            // Linear scan returning the first session id whose name matches case-insensitively,
            // e.g. {s1: "userA"} with "usera" gives "s1"; no match or an exception returns an
            // empty string.
            for (String strSessionId :
                    audioUsers.keySet()) 
            {
                if(audioUsers.get(strSessionId).equalsIgnoreCase(strRemoteUser))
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
     * on Talk Event
     *
     * @param data As a JSONObject
     */
    public void onTalkEvent(JSONObject data)
    {
        // Events are dropped when no room exists, when a pinned user is set (pinning overrides
        // speaker highlighting), or when the current talker is a screen-share stream marked
        // "viewer#".
        try {
            String strUser = null;
            if(getRoom() == null) return;
            if(!getRoom().getPinnedUser().isEmpty()) {
                WSLog.writeErrLog(TAG,"[onTalkEvent] --  PinnedUser "+getRoom().getPinnedUser());
                return;
            }
            if(getRoom().getTalkingUser().contains("viewer#"))
            {
                WSLog.writeErrLog(TAG,"[onTalkEvent] --  TALKING USER IS SCREEN SHARE, DON'T HANDLE THIS "+getRoom().getTalkingUser());
                return;
            }
            JSONObject jData = new JSONObject(data.getString("data"));
            String strRemoteUserSessionId = jData.getString("rsessionid");
            boolean bIsTalking = jData.getBoolean("active");
            // Events with active false change nothing; the speaker only moves when another session
            // becomes active.
            if(bIsTalking)
            {
                if(strRemoteUserSessionId.equalsIgnoreCase(getSessionId())) // Active speaker is the local user
                {
                    strUser = "self";
                }
                else
                {
                    // An unknown remote session id yields null, and the event is then ignored.
                    strUser = audioUsers.get(strRemoteUserSessionId);
                }
                if(strUser != null)
                {
                    // A repeat event for the same speaker returns early, so notifications fire
                    // once per speaker change.
                    if(getRoom().getTalkingUser().equals(strUser)){
                        WSLog.writeErrLog(TAG,"Still Old User Talking "+strUser+" remote Session id "+strRemoteUserSessionId);
                        return;
                    }
                    WSLog.writeErrLog(TAG,"Setting Talking User "+strUser+" remote Session id "+strRemoteUserSessionId+" :: usersList : "+getRoom().getUserList());
                    // Updated before the highlight check, so getTalkingUser reports the latest
                    // speaker even when the room is left unchanged.
                    currentTalkingUser = strUser;
                    // The room switches speaker and notifies only when highlighting is on, the
                    // moderator has not removed all video, and the user list has more than one
                    // entry; a list of size 1 leaves the room as it is.
                    if(getRoom().isHighlightTalkingEnabled() && !getRoom().isModeratorRemovedAllVideo() && getRoom().getUserList().size()>1)
                    {
                        getRoom().setTalkingUser(strUser);
                        sendNotification();
                        WSNotification.getInstance().sendNotification("ws_notification_update_participants_visible_stream", "");
                    }
                }
            }
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "[onTalkEvent] Exception "+e);
        }
    }

    /**
     * on Add PSTN User
     *
     * @param data As a JSONObject
     */
    public void onAddPSTNUser(JSONObject data)
    {
        try {
            // PSTN messages carry "data" as a nested object (getJSONObject), unlike publisher
            // messages where it is a string parsed again.
            JSONObject jData = data.getJSONObject("data");
            String pstnuser = jData.getString("rname");
            String sessionid = jData.getString("rsessionid");
            // Storing the PSTN participant lets talk and hangup events resolve it by session id;
            // the room's info list uses the same session id as key.
            audioUsers.put(sessionid, pstnuser);
            getRoom().setAddUsersInfoList(sessionid, jData);
            WSLog.writeInfoLog(TAG, "onAddPSTNUser ::: "+ audioUsers);
            getRoom().addPSTNUser(pstnuser,jData.getString("rnumber"),sessionid);

        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "[onAddPSTNUser] Exception "+e);
        }
    }

    /**
     * on Remove PSTN User
     *
     * @param data As a JSONObject
     */
    public void onRemovePSTNUser(JSONObject data)
    {
        try {
            JSONObject jData = data.getJSONObject("data");
            String sessionid = jData.getString("rsessionid");
            // Both session-keyed maps are cleared before the room removes the PSTN entry by name
            // and number.
            audioUsers.remove(sessionid);
            getRoom().getAddUsersInfoList().remove(sessionid);
            getRoom().removePSTNUser(jData.getString("rname"),jData.getString("rnumber"),sessionid);
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "[onRemovePSTNUser] Exception "+e);
        }
    }

    /**
     * on Kick Off
     *
     * @param data As a JSONObject
     */
    private void onKickOff(JSONObject data) {
        try {
            // The payload is parsed only as a check; if "data" is missing or malformed, the
            // exception skips the hangup.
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
            // An unknown session id passes null to the room.
            String remoteHangupuser = audioUsers.get(rsessionid);
            getRoom().onRemoteHangUpSuccess(remoteHangupuser);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onRemoteHangUpSuccess] Exception : " + e);
        }
    }

    @Override
    public void onStop() {

    }
}
