package com.veldarix.mobile.connectme;

import com.veldarix.mobile.conf.ApplicationConstants;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.nodeproxy.ConnectMeAudio;
import com.veldarix.mobile.nodeproxy.ConnectMeDeskshare;
import com.veldarix.mobile.nodeproxy.ConnectMeIM;
import com.veldarix.mobile.nodeproxy.ConnectMeVideo;
import com.veldarix.mobile.nodeproxy.ConnectStartSession;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.softphone.WSAudioHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State of one ConnectMe room: the local IM, audio, video and screen share publishers, the remote
 * participants keyed by user name, and the invite and incoming call timers.
 */
public class ConnectMeRoom {
    static String TAG = "com.veldarix.mobile.connectme.ConnectMeRoom";

    private boolean isAdhocSessionCall = false;

    private final ArrayList<String> audioOnlyUsersList = new ArrayList<String>();

    private Timer incomingCallTimer = null;

    //connect object for local publish

    ConnectMeVideo connectMeVideoPublishObj = null;
    ConnectMeAudio connectMeAudioPublishObj = null;
    ConnectMeIM connectMeIMPublishObj = null;
    public ConnectStartSession connectStartSession = null;
    public ConnectMeDeskshare screenShareConnectMeVideoObj = null;// Screen Sharing

    //Connect me moderator
    JSONObject cmModeratorDetsilsObj = null;

    JSONObject paramsJsonObj = new JSONObject();

    //Participient list
    private final HashMap<String, ConnectMeUser> userList = new HashMap<String, ConnectMeUser>(); // List of Connect Me users

    public ArrayList<String> remoteScreenshareModeratorList = new ArrayList<String>();

    private ArrayList<ApplicationConstants> viewOnlyTypes = new ArrayList<ApplicationConstants>();

    private boolean pushCallStatus = false;

    /**
     * Returns true only when audio is present and video is not. Users in audioOnlyUsersList are
     * always audio-only, and any exception gives false.
     */
    public boolean isAudioOnlyConnectMeCall(String strUser) {
        try {

            if(audioOnlyUsersList.contains(strUser)){
                return true;
            }


            boolean bIsVideoAvailable = false;
            boolean bIsAudioAvailable = false;

            if (strUser.equalsIgnoreCase("self")) {

                // A moderator counts any existing publish object. Other users count a stream only
                // when it is not view-only.
                if (isModerator()) {
                    if (connectMeAudioPublishObj != null) {
                        bIsAudioAvailable = true;
                    }

                    if (connectMeVideoPublishObj != null) {
                        bIsVideoAvailable = true;
                    }
                } else {
                    if (connectMeVideoPublishObj != null && connectMeVideoPublishObj.getViewOnly() == 0) {
                        bIsVideoAvailable = true;
                    }
                    if (connectMeAudioPublishObj != null &&  connectMeAudioPublishObj.getViewOnly() == 0) {
                        bIsAudioAvailable = true;
                    }
                }
            } else {
                // Outside adhoc sessions a remote user's media comes from the room's media type
                // bits. In adhoc sessions it comes from the streams held on that user's entry.
                if(!isAdhocSessionCall) {
                    // media type bits: 2 = audio, 4 = video
                    bIsAudioAvailable = (getMediaType() & 2) >0;
                    bIsVideoAvailable = (getMediaType() & 4) >0;
                }else{
                    // strip the "viewer#" prefix to get the real user name
                    String strRealViwerName = strUser;
                    if (strUser.contains("viewer#")) {
                        // 7 is the length of "viewer#", so the prefix is expected at the very
                        // start, e.g. "viewer#alice" becomes "alice".
                        strRealViwerName = strUser.substring(7);
                    }
                    ConnectMeUser cmuser = userList.get(strRealViwerName);
                    if(cmuser == null){
                        WSLog.writeInfoLog(TAG, "[isAudioOnlyConnectMeCall] THIS SHOULD NOT HAPPENED. IF WE GET THIS CASE THERE IS A SERIOUS ISSUE. strUser : " + strUser);
                        // A user missing from userList is reported as audio-only.
                        return true;
                    }

                    // A "viewer#" entry counts as having video when that user has a screen share
                    // stream, even with no camera video.
                    bIsVideoAvailable = cmuser.connectMeVideo != null || (strUser.contains("viewer#") && cmuser.screenShareConnectMeVideo != null);
                    bIsAudioAvailable = cmuser.connectMeAudio != null;
                }
            }

            if (bIsVideoAvailable == false && bIsAudioAvailable == true) {
                return true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isAudioOnlyConnectMeCall] Exception " + e);
        }
        return false;
    }

    public boolean isScreenShareOnly() {
        try {
            if(getMediaType() == 8){
                return true;
            }

            // 24 is 8 + 16, so like 8 it has neither the audio bit (2) nor the video bit (4).
            if(getMediaType() == 24){
                return true;
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isScreenShareEnabled] Exception " + e);
        }
        return false;
    }

    public void setParamsJsonObj(JSONObject pObj) {
        if (pObj != null) {
            try {
                // Round-tripping through a string gives this room its own copy, so later edits to
                // pObj do not reach paramsJsonObj. A null argument keeps the previous value.
                paramsJsonObj = new JSONObject(pObj.toString());
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[setParamsJsonObj] Exception " + e);
            }
        }
    }

    private Timer inviteTimeoutTimer = null;
    private void onInviteTimerCallBack() {
        try {
            ArrayList<String> alJoinedUser = new ArrayList<String>();
            ArrayList<String> alUnJoinedUser = new ArrayList<String>();
            JSONArray alUnJoinedUserList = new JSONArray();


            // The timer has already fired, so its reference is dropped.
            inviteTimeoutTimer = null;

            Iterator<?> it_userlist = userList.keySet().iterator();

            while (it_userlist.hasNext()) {
                String strUser = (String) it_userlist.next();
                ConnectMeUser cmuser = userList.get(strUser);

                if (cmuser == null) {
                    continue;
                }

                if(cmuser.isJoined()){
                    alJoinedUser.add(strUser);
                }else{
                    alUnJoinedUser.add(strUser);
                    alUnJoinedUserList.put(cmuser.getUser());
                }
            }

            // No one joined: send the timeout notification, and hang up only outside a conference.
            // Everyone joined: nothing to do. Some joined: report only the users still missing.
            if (alJoinedUser.size() == 0) {
                WSNotification.getInstance().sendNotification("notification_connectme_timeout", getUid());

                if (!isConference()) {
                    hangup();
                }
            } else if (alUnJoinedUser.size() == 0) {
                return;
            } else {
                // Report the timeout for the users who have not joined
                StreamHandler.getInstance().onOutGoingCommentMessage(getSid(), getTeamName(), alUnJoinedUserList.toString(), getSMsgId(), getOriginalMessage(), isDirectStream() ? 1 : 0, 253, new JSONObject());
            }
        } catch(Exception e) {
            WSLog.writeErrLog(TAG, "[onInviteTimerCallBack] Exception :: " + e);
        }
    }

    private void onIncomingTimerCallBack() {
        try{
            // Clearing the reference lets startIncomingCallTimer schedule a new timer, since it
            // returns early while one is set.
            incomingCallTimer = null;
            getAudioPlayer().stopRingTone();
            // The room is removed and the ringtone stopped before the update notifications go out.
            ConnectMeHandler.getInstance().removeRoom(getUid());
            sendNotification();
            WSAudioHandler.getInstance().stop();
        }catch(Exception e){
            WSLog.writeErrLog(TAG, "[onIncomingTimerCallBack] Exception :: " + e);
        }
    }

    /**
     * Builds the message JSON with the moderator as both moderator and sender. Returns null on
     * failure.
     */
    public String getOriginalMessage() {
        try {
            JSONObject retObj = new JSONObject();
            retObj.put("moderatorname", getModerator());
            retObj.put("msg", "");
            retObj.put("fromuser", getModerator());
            retObj.put("msgtype", 60);
            return retObj.toString();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getOriginalMessage] Exception " + e);
        }
        return null;
    }

    private void stopConnectMeUser(ConnectMeUser cmuser) {
        if (cmuser == null) {
            return;
        }
        try {
            // Each stream is stopped and then its field is nulled. An exception in one stop skips
            // the streams after it.
            if (cmuser.getConnectMeVideo() != null) {
                cmuser.getConnectMeVideo().stop("leave");
                cmuser.connectMeVideo = null;
            }
            if (cmuser.getConnectMeAudio()  != null) {
                cmuser.getConnectMeAudio().stop("leave");
                cmuser.connectMeAudio = null;
            }

            if (cmuser.getScreenShareConnectMeVideo() != null) {
                cmuser.getScreenShareConnectMeVideo().stop("leave");
                cmuser.screenShareConnectMeVideo = null;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[stopConnectMe] Exception " + e);
        }
    }



    private void sendNotification() {
        try {
            WSNotification.getInstance().sendNotification("notification_connectme_update", getUid());
            WSNotification.getInstance().sendNotification("ws_notification_cm_remote_options_update", getUid());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendNotification] Exception " + e);
        }
    }


    private void removeLocalRendering() {
        try {
            // The renderer to remove depends on which camera is active. The stream is disposed
            // either way.
            if (isFrontCameraActive()) {
                getWSStream().removeFromRendering();
            } else {
                getWSStream().removeBackCameraFromRendering();
            }

            getWSStream().dispose();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[removeLocalRendering] Exception " + e);
        }
    }

    private void stopConnectMe() {
        try {
            Iterator<String> itr = userList.keySet().iterator();
            while (itr.hasNext()) {
                String strUser = itr.next();
                ConnectMeUser cmuser = userList.get(strUser);
                if (cmuser != null) {
                    stopConnectMeUser(cmuser);
                }
            }
            // Entries are cleared only after every user's streams have been stopped.
            userList.clear();
            remoteScreenshareModeratorList.clear();

            if (connectStartSession != null) {
                connectStartSession.stop("leave");
                connectStartSession = null;
            }

            //Stop Connect IM publish

            if (connectMeIMPublishObj != null) {
                connectMeIMPublishObj.stop("leave");
                connectMeIMPublishObj = null;
            }


            //Stop Connect Audio publish

            if (connectMeAudioPublishObj != null) {
                connectMeAudioPublishObj.stop("leave");
                connectMeAudioPublishObj = null;
            }

            //Stop Connect Video broadcast

            if (connectMeVideoPublishObj != null) {
                connectMeVideoPublishObj.stop("leave");
                connectMeVideoPublishObj = null;
            }

            // Stop Screen Sharing

            if (screenShareConnectMeVideoObj != null && screenShareConnectMeVideoObj.bIsJoined) {
                screenShareConnectMeVideoObj.stop("leave");
                screenShareConnectMeVideoObj = null;
            }

            // Local rendering is removed after all publishers have been stopped.
            removeLocalRendering();

        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "[stopConnectMe] Exception " + e);
        }
    }

    /**
     * Does nothing if an IM publisher already exists or the "im" media flag is 0.
     */
    private void createIMConnectMeObject() {
        try {
            if (connectMeIMPublishObj != null) {
                WSLog.writeInfoLog(TAG, "[connectMeIMPublishObj]  -- ALREADY CONNECT AUDIO IS AVAILABLE -- ");
                return;
            }

            JSONObject mediaObj = getMediaTypes();
            // getInt throws when the key is missing. The catch below then leaves no publisher
            // created.
            int im = mediaObj.getInt("im");

            if (im != 0) {
                String strSavedUid = null;
                JSONObject confinfo = getCmModeratorDetsilsObj();
                if(getOldSessionIds().has("im")){
                    strSavedUid = getOldSessionIds().getString("im");
                }

                connectMeIMPublishObj = new ConnectMeIM();
                connectMeIMPublishObj.setSid(getSid());
                // A saved uid from a previous session is reused, so a rejoin keeps the same id.
                // Otherwise the uid is built from the room uid, e.g. "123" becomes "IM_123".
                if (strSavedUid != null && !strSavedUid.isEmpty()) {
                    connectMeIMPublishObj.setUid(strSavedUid);
                }else{
                    connectMeIMPublishObj.setUid("IM_" + getUid());
                }
                connectMeIMPublishObj.setName(ContactsHandler.getInstance().getLoggedInUser());
                connectMeIMPublishObj.setConnectMeId(getUid());
                connectMeIMPublishObj.setSMsgId(getSMsgId());
                connectMeIMPublishObj.setTeamName(getTeamName());
                connectMeIMPublishObj.setDirect(isDirectStream());
                connectMeIMPublishObj.setMediaType(getMediaType());

                if(confinfo!=null){
                    connectMeIMPublishObj.setNodeProxyUrls(confinfo.has("nodeproxyurl") ? confinfo.getString("nodeproxyurl") : "");
                    connectMeIMPublishObj.setCmModeratorSiteName(confinfo.has("sitename") ? confinfo.getString("sitename") : "");
                }


                if (isModerator()) {
                    connectMeIMPublishObj.setRole("connectme_moderator_im");
                    connectMeIMPublishObj.setRoomId(getRoomId());
                    connectMeIMPublishObj.setModeratorStatus(true);
                } else {
                    connectMeIMPublishObj.setRole("connectme_publisher_im");
                    connectMeIMPublishObj.setRoomId(getRoomId());
                    connectMeIMPublishObj.setModeratorStatus(false);
                    if(viewOnlyTypes.contains(ApplicationConstants.WS_IM_VIEWER)){
                        connectMeIMPublishObj.setViewOnly(1);
                    }else{
                        connectMeIMPublishObj.setViewOnly(0);
                    }
                }

                NodeProxyHandler.getInstance().join(connectMeIMPublishObj, true);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[createIMConnectMeObject] Exception " + e);
        }
    }

    private void createAudioConnectMeObject() {
        try {
            if (connectMeAudioPublishObj != null) {
                WSLog.writeInfoLog(TAG, "[createAudioConnectMeObject]  -- ALREADY CONNECT AUDIO IS AVAILABLE -- ");
                return;
            }

            JSONObject mediaObj = getMediaTypes();
            int video = mediaObj.getInt("video");
            int audio = mediaObj.getInt("audio");

            WSLog.writeInfoLog(TAG, "[createAudioConnectMeObject] Audio :: " + audio + " :: video :: " + video);

            // The audio publisher is created when either audio or video is enabled, so video calls
            // also carry an audio publisher.
            if (audio != 0 || video != 0) {
                String strSavedUid = null;
                JSONObject confinfo = getCmModeratorDetsilsObj();
                if(getOldSessionIds().has("audio")){
                    strSavedUid = getOldSessionIds().getString("audio");
                }

                connectMeAudioPublishObj = new ConnectMeAudio();
                connectMeAudioPublishObj.setSid(getSid());
                if (strSavedUid != null && !strSavedUid.isEmpty()) {
                    connectMeAudioPublishObj.setUid(strSavedUid);
                }else{
                    connectMeAudioPublishObj.setUid("AUDIO_" + getUid());
                }




                connectMeAudioPublishObj.setName(ContactsHandler.getInstance().getLoggedInUser());
                connectMeAudioPublishObj.setConnectMeId(getUid());
                connectMeAudioPublishObj.setSMsgId(getSMsgId());
                connectMeAudioPublishObj.setTeamName(getTeamName());
                connectMeAudioPublishObj.setDirect(isDirectStream());
                connectMeAudioPublishObj.setMediaType(getMediaType());

                if(confinfo!=null){
                    connectMeAudioPublishObj.setNodeProxyUrls(confinfo.has("nodeproxyurl") ? confinfo.getString("nodeproxyurl") : "");
                    connectMeAudioPublishObj.setCmModeratorSiteName(confinfo.has("sitename") ? confinfo.getString("sitename") : "");
                }

                // On the moderator path no room id is set on the audio publisher. The IM publisher
                // sets it for both roles.
                if (isModerator()) {
                    connectMeAudioPublishObj.setRole("connectme_moderator_audio");
                    connectMeAudioPublishObj.setModeratorStatus(true);
                } else {
                    connectMeAudioPublishObj.setRole("connectme_publisher_audio");
                    connectMeAudioPublishObj.setRoomId(getRoomId());
                    connectMeAudioPublishObj.setModeratorStatus(false);
                    // Audio is view-only for both the audio viewer and the audio+video viewer
                    // types.
                    if(viewOnlyTypes.contains(ApplicationConstants.WS_AUDIO_VIEWER) || viewOnlyTypes.contains(ApplicationConstants.WS_AUDIO_VIDEO_VIEWER)){
                        connectMeAudioPublishObj.setViewOnly(1);
                    }else{
                        connectMeAudioPublishObj.setViewOnly(0);
                    }
                }

                NodeProxyHandler.getInstance().join(connectMeAudioPublishObj, true);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[createAudioConnectMeObject] Exception " + e);
        }
    }

    private void createConnectMeObject() {
        try {
            if (connectMeVideoPublishObj != null) {
                WSLog.writeInfoLog(TAG, "[createConnectMeObject]  -- ALREADY CONNECT VIDEO IS AVAILABLE -- ");
                return;
            }

            // A non-moderator cannot publish video without a room id, so it returns silently.
            if (!isModerator() && (getRoomId() == null || getRoomId().isEmpty())) {
                return;
            }

            JSONObject mediaObj = getMediaTypes();
            int video = mediaObj.getInt("video");

            WSLog.writeInfoLog(TAG, "[createConnectMeObject] video :: " + video);

            if (video != 0) {

                String strSavedUid = null;
                JSONObject confinfo = getCmModeratorDetsilsObj();
                if(getOldSessionIds().has("video")){
                    strSavedUid = getOldSessionIds().getString("video");
                }

                connectMeVideoPublishObj = new ConnectMeVideo();
                if (strSavedUid != null && !strSavedUid.isEmpty()) {
                    connectMeVideoPublishObj.setUid(strSavedUid);
                }else{
                    connectMeVideoPublishObj.setUid("VIDEO_" + getUid());
                }
                connectMeVideoPublishObj.setName(ContactsHandler.getInstance().getLoggedInUser());
                connectMeVideoPublishObj.setConnectMeId(getUid());
                connectMeVideoPublishObj.setSMsgId(getSMsgId());
                connectMeVideoPublishObj.setTeamName(getTeamName());
                connectMeVideoPublishObj.setDirect(isDirectStream());
                connectMeVideoPublishObj.setMediaType(getMediaType());
                connectMeVideoPublishObj.setSid(getSid());

                if(confinfo!=null){
                    // The node proxy URL and site name from the moderator details are applied to
                    // connectMeAudioPublishObj here.
                    connectMeAudioPublishObj.setNodeProxyUrls(confinfo.has("nodeproxyurl")?confinfo.getString("nodeproxyurl"):"");
                    connectMeAudioPublishObj.setCmModeratorSiteName(confinfo.has("sitename")?confinfo.getString("sitename"):"");
                }

                if (isModerator()) {
                    connectMeVideoPublishObj.setRole("connectme_moderator");
                    connectMeVideoPublishObj.setModeratorStatus(true);
                } else {
                    connectMeVideoPublishObj.setRole("connectme_publisher");
                    connectMeVideoPublishObj.setRoomId(getRoomId());
                    connectMeVideoPublishObj.setModeratorStatus(false);
                    // Video is view-only for the audio+video viewer and for the
                    // audio-publisher/video-viewer types.
                    if(viewOnlyTypes.contains(ApplicationConstants.WS_AUDIO_VIDEO_VIEWER) || viewOnlyTypes.contains(ApplicationConstants.WS_AUDIO_PUBLISHER_VIDEO_VIEWER)){
                        connectMeVideoPublishObj.setViewOnly(1);
                    }else{
                        connectMeVideoPublishObj.setViewOnly(0);
                    }
                }

                NodeProxyHandler.getInstance().join(connectMeVideoPublishObj, true);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[createConnectMeObject] Exception " + e);
        }
    }

    public void startIncomingCallTimer(){
        try{
            // Only one incoming call timer runs at a time. Further calls are ignored until it
            // fires.
            if(incomingCallTimer != null){
                return;
            }
            // Push calls ring for 30 s, other calls for 60 s. Timer runs the callback on its own
            // background thread, not the caller's.
            int incomingCallTimeout = pushCallStatus ? 30000 : 60000;
            incomingCallTimer = new Timer();
            incomingCallTimer.schedule(new TimerTask(){
                @Override
                public void run(){
                    onIncomingTimerCallBack();
                }
            }, incomingCallTimeout);
        }catch(Exception e){
            WSLog.writeErrLog(TAG, "[startIncomingCallTimer] Exception :: " + e);
        }
    }

    /**
     * Each name replaces any existing entry with a fresh, not-joined user. A null list is ignored.
     */
    public synchronized void setUserList(ArrayList<String> strUserList){

        if(strUserList == null) return;

        try{
            for (String strUser : strUserList) {
                ConnectMeUser user = new ConnectMeUser();
                user.setUser(strUser);
                user.setJoinStatus(false);
                // New users start muted when the moderator has muted all audio.
                if(isModeratorMutedAllAudio()){
                    user.setMuteStatus(true);
                }
                userList.put(strUser, user);
            }
        }catch(Exception e) {
            WSLog.writeErrLog(TAG, "[setUserList] Exception " + e);
        }
    }

    public synchronized ConnectMeUser addIncomingUser(String strUser, int mediaType){
        try{

            // An existing user is returned unchanged, so a second call with another media type
            // adds no stream.
            ConnectMeUser existingUser = userList.get(strUser);

            if(existingUser!=null) return existingUser;

            ConnectMeUser user = new ConnectMeUser();

            // media type: 2 = audio, 4 = video, 8 = screen share
            switch(mediaType) {
                // Media types other than 2, 4 and 8 create a user with no stream object.
                case 2:{
                    user.connectMeAudio = new ConnectMeAudio();
                    break;
                }
                case 4: {
                    user.connectMeVideo = new ConnectMeVideo();
                    break;
                }
                case 8:{
                    // A moderator never gets a remote screen share object.
                    if(!isModerator()) {
                    user.screenShareConnectMeVideo = new ConnectMeVideo();
                    }
                    break;
                }
            }

            user.setUser(strUser);
            user.setJoinStatus(true);

            // The moderator is never muted by mute-all.
            if(!strUser.equalsIgnoreCase(getModerator()) && isModeratorMutedAllAudio()){
                user.setMuteStatus(true);
            }

            userList.put(strUser, user);

            return user;
        }catch(Exception e) {
            WSLog.writeErrLog(TAG, "[addIncomingUser] Exception "+ e);
        }
        // Returns null only when an exception was caught.
        return  null;
    }

}
